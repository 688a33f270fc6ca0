/*
 * Connect packet holding a key, token, nonce, opaque data and an address, serialized as a one-byte
 * type tag of -2 followed by a list-codec encoding of those five fields in that order.
 */
package no.pelnora.protocol.packet;

import java.util.List;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

public class ConnectPacket {

	private String address = "";
	private String key;
	private String token;
	private String nonce;
	private byte[] data;

	public ConnectPacket(String key, String token, String nonce, String address, byte[] data) {
		this.key = key;
		this.token = token;
		this.nonce = nonce;
		this.data = data;
		setAddress(address);

	}

	public ConnectPacket(byte[] body) {

		// A body with any other tag leaves the address empty and the other fields null. Missing
		// list entries decode to empty strings or an empty byte array, so shorter lists still
		// parse.
		if (body[0] == ConnectPacket.typeTag()) {
			byte[] b = new byte[body.length - 1];
			System.arraycopy(body, 1, b, 0, b.length);

			List<byte[]> l = BinaryCodec.decodeList(b);

			key = l.size() > 0 ? StringCodec.decode(l.get(0)) : "";
			token = l.size() > 1 ? StringCodec.decode(l.get(1)) : "";
			nonce = l.size() > 2 ? StringCodec.decode(l.get(2)) : "";
			data = l.size() > 3 ? l.get(3) : new byte[0];
			setAddress(l.size() > 4 ? StringCodec.decode(l.get(4)) : "");

		}

	}


	public static byte typeTag() {
		return -2;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getKey() {
		return key;
	}

	public String getNonce() {
		return nonce;
	}

	public String getToken() {
		return token;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The field order must match the decoder's indices 0 to 4.
	 */
	public byte[] toBytes() {

		return BinaryCodec.concat(
				new byte[][] { {ConnectPacket.typeTag()}, BinaryCodec.encodeList(
						StringCodec.encode(key), 
						StringCodec.encode(token), 
						StringCodec.encode(nonce), 
						data, 
						StringCodec.encode(getAddress())) }
				);

	}


	public String getAddress() {
		return address;
	}

}
