/*
 * Session announcement packet carrying a name, port, host, user, short id, path, payload, creation
 * time and flag, serialized as a type tag of -1 followed by a list-codec encoding of those nine
 * fields. Building one from values stamps the current time and a fresh id, while building one from
 * bytes restores the values as they were sent.
 */
package no.pelnora.protocol.packet;

import java.util.List;
import java.util.UUID;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

public class SessionPacket {

	private String name = "";
	private int port = 0;
	private String host = "";
	private String user = "";
	private String id = "";
	private String path = "";
	private long timestamp = 0;
	private boolean flag = false;
	private byte[] payload;

	public SessionPacket(String name, int port, String hostLocal, String path,  String user, boolean flag, byte[] payload) {
		this.name = name;
		this.port = port;
		this.host = hostLocal;
		this.path = path;

		// Takes characters 1 through 4 of a random UUID string, giving a 4-character id.
		this.id = UUID.randomUUID().toString().substring(1, 5);
		this.user = user;
		this.payload = payload;
		timestamp = System.currentTimeMillis();
		this.flag = flag;
	}

	public SessionPacket(byte[] body) {
		// Entries 0 to 7 are read without size checks; only the flag at index 8 is optional, and
		// when it is absent it stays false.
		if (body[0] == SessionPacket.typeTag()) {
			byte[] b = new byte[body.length - 1];
			System.arraycopy(body, 1, b, 0, b.length);

			List<byte[]> l = BinaryCodec.decodeList(b);

			this.name = StringCodec.decode(l.get(0)); 
			this.port = BinaryCodec.toInt(l.get(1));
			this.host = StringCodec.decode(l.get(2));
			this.user = StringCodec.decode(l.get(3));
			this.id = StringCodec.decode(l.get(4));
			this.path = StringCodec.decode(l.get(5));

			this.payload = l.get(6);
			this.timestamp = BinaryCodec.toLong(l.get(7));

			this.flag = (l.size() > 8  ? BinaryCodec.toInt(l.get(8)) == 1 : flag);

		}
	}


	public static byte typeTag() {
		return -1;
	}

	public String getName() {
		return name;
	}

	public int getPort() {
		return port;
	}

	public String getHost() {
		return host;
	}

	public String getId() {
		return id;
	}

	public String getUser() {
		return user;
	}

	public String getPath() {
		return path;
	}

	public byte[] getPayload() {
		return payload;
	}



	public boolean isFlag() {
		return flag;
	}

	public byte[] toBytes() {

		// The order must match the decoder: port in 4 bytes, timestamp in 8, and the flag last,
		// written as 1 or 0.
		byte[] b = BinaryCodec.concat(
				new byte[][] { {SessionPacket.typeTag()} , BinaryCodec.encodeList(
						StringCodec.encode(name), 
						BinaryCodec.intToBytes(port, 4), 
						StringCodec.encode(host), 
						StringCodec.encode(user), 
						StringCodec.encode(id), 
						StringCodec.encode(path), 
						payload,						
						BinaryCodec.longToBytes(timestamp, 8),						
						flag == true ? BinaryCodec.encodeInt(1) : BinaryCodec.encodeInt(0)
						) });

		return b;

	}




}
