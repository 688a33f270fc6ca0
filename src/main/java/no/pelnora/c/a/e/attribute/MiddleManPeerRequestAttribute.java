/*
 * Carries a peer connection request: the requester's username and device id, the target peer's
 * username and address, local and public addresses, a port, a count, flags, a timestamp and a key
 * string. encode converts all eleven fields to bytes and joins them with BinaryCodec.pack behind a
 * 2-byte type code and body length. parse reads them back from BinaryCodec.split in the same
 * order. That wire order differs from the order the fields are declared in, so a new field must be
 * added to both methods at the same position.
 */
package no.pelnora.c.a.e.attribute;

import java.util.List;

/**
 * ATTRIBUTE: 0x0013
 */
public class MiddleManPeerRequestAttribute extends Attribute {
	

	/**
	 * String fields start empty so that the toString calls in encode do not fail on a field that
	 * was never set.
	 */
	private String username  = "";
	private String peer_username = "";
	private String peer_address = "";
	private int count;
	private String local_address = "";
	private int flags;
	private String public_address = "";
	private int port;
	private String device_id = "";
	private int timestamp;
	private String aes_key = "";
	
	public MiddleManPeerRequestAttribute() {
		super(AttributeType.MiddleManPeerRequest);
	}
	
	/**
	 * Wire order is username, device id, peer username, count, peer address, flags, local address,
	 * port, public address, timestamp, key; all eleven parts are needed, or list.get throws.
	 */
	public static MiddleManPeerRequestAttribute parse(byte[] data) {
		List<byte[]> list = no.pelnora.util.BinaryCodec.split(data);
		MiddleManPeerRequestAttribute obj = new MiddleManPeerRequestAttribute();
		
		obj.setUsername(no.pelnora.util.StringCodec.fromBytes(list.get(0)));
		obj.setDeviceId(no.pelnora.util.StringCodec.fromBytes(list.get(1)));
		obj.setPeerUsername(no.pelnora.util.StringCodec.fromBytes(list.get(2)));
		obj.setCount(no.pelnora.util.BinaryCodec.toInt(list.get(3)));
		
		obj.setPeerAddress(no.pelnora.util.StringCodec.fromBytes(list.get(4)));
		obj.setFlags(no.pelnora.util.BinaryCodec.toInt(list.get(5)));
		obj.setLocalAddress(no.pelnora.util.StringCodec.fromBytes(list.get(6)));
		obj.setPort(no.pelnora.util.BinaryCodec.toInt(list.get(7)));
		
		obj.setPublicAddress(no.pelnora.util.StringCodec.fromBytes(list.get(8)));
		obj.setTimestamp(no.pelnora.util.BinaryCodec.toInt(list.get(9)));
		
		obj.setAesKey(no.pelnora.util.StringCodec.fromBytes(list.get(10)));
		
		return obj;
	}
	


	public String getAesKey() {
		return aes_key;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public void setAesKey(String aes_key) {
		this.aes_key = aes_key;
	}

	public String getUsername() {
		return this.username;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public void setDeviceId(String deviceId) {
		this.device_id = deviceId;
	}

	@Override
	public byte[] encode() {
		if(encodedBytes == null) {
			byte[] tUS = no.pelnora.util.StringCodec.toBytes(getUsername());
			byte[] tDI = no.pelnora.util.StringCodec.toBytes(getDeviceId());
			byte[] tPU = no.pelnora.util.StringCodec.toBytes(getPeerUsername().toString());
			byte[] tC = no.pelnora.util.BinaryCodec.toBytes(count);
			byte[] tPA = no.pelnora.util.StringCodec.toBytes(getPeerAddress().toString());
			byte[] tF = no.pelnora.util.BinaryCodec.toBytes(flags);
			byte[] tLA = no.pelnora.util.StringCodec.toBytes(getLocalAddress().toString());
			byte[] tPO = no.pelnora.util.BinaryCodec.toBytes(port);
			byte[] tPUB = no.pelnora.util.StringCodec.toBytes(getPublicAddress().toString());
			byte[] tTI = no.pelnora.util.BinaryCodec.toBytes(timestamp);
			byte[] tAE = no.pelnora.util.StringCodec.toBytes(getAesKey());
			
			
			// Argument order defines the layout and must stay in step with parse.
			byte[] body = no.pelnora.util.BinaryCodec.pack(tUS, tDI, tPU, tC, tPA, tF, tLA, tPO, tPUB, tTI, tAE);
			
			byte[] tType = no.pelnora.util.BinaryCodec.toFixedBytes(typeCode(type), 2);
			// The length field counts the packed body only, without the header or any padding.
			byte[] tLength = no.pelnora.util.BinaryCodec.toFixedBytes((int)body.length, 2);
			encodedBytes = no.pelnora.util.BinaryCodec.concat(new byte[][]{tType, tLength, body});
		}
		return encodedBytes;
	}

	public String getDeviceId() {
		return this.device_id;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}



	public void setPeerUsername(String peerUsername) {
		this.peer_username = peerUsername;
	}
	
	public String getPeerUsername() {
		return this.peer_username;
	}



	public void setPeerAddress(String peerAddress) {
		this.peer_address = peerAddress;
	}

	public String getPeerAddress() {
		return this.peer_address;
	}
	


	public void setLocalAddress(String localAddress) {
		this.local_address = localAddress;
	}

	public String getLocalAddress() {
		return this.local_address;
	}

	public void setPublicAddress(String publicAddress) {
		this.public_address = publicAddress;
	}

	public String getPublicAddress() {
		return this.public_address;
	}

}
