/*
 * Carries a peer's local address and username, peer counts and limits, flags, a timeout and a
 * device id. encode converts each field to bytes, joins them with BinaryCodec.pack, and puts a
 * 2-byte type code and 2-byte body length in front. parse splits the value with BinaryCodec.split
 * and reads the parts back in the same order.
 */
package no.pelnora.c.a.e.attribute;

import java.util.List;

/**
 * ATTRIBUTE: 0x0015
 */
public class MiddleManInfoAttribute extends Attribute {
	private String local_address = "";
	private String local_username  = "";
	private int	peer_count = 0;
	private int max_peers = 0;
	private int min_peers = 0;
	private int peer_flags = 0;
	private int timeout = 0;
	private String device_id = "";

	public MiddleManInfoAttribute() {
		super(AttributeType.MiddleManInfo);
	}
	
	/**
	 * Expects eight parts in the order encode packs them: address, username, peer count, min
	 * peers, max peers, peer flags, timeout, device id; with fewer parts, list.get throws.
	 */
	public static Attribute parse(byte[] data) {
		List<byte[]> list = no.pelnora.util.BinaryCodec.split(data);
		MiddleManInfoAttribute obj = new MiddleManInfoAttribute();
		
		obj.setLocalAddress(no.pelnora.util.StringCodec.fromBytes(list.get(0)));
		obj.setLocalUsername(no.pelnora.util.StringCodec.fromBytes(list.get(1)));
		obj.setPeerCount(no.pelnora.util.BinaryCodec.toInt(list.get(2)));
		obj.setMinPeers(no.pelnora.util.BinaryCodec.toInt(list.get(3)));
		
		obj.setMaxPeers(no.pelnora.util.BinaryCodec.toInt(list.get(4)));
		obj.setPeerFlags(no.pelnora.util.BinaryCodec.toInt(list.get(5)));
		obj.setTimeout(no.pelnora.util.BinaryCodec.toInt(list.get(6)));
		obj.setDeviceId(no.pelnora.util.StringCodec.fromBytes(list.get(7)));
		
		return obj;
	}
	
	public void setPeerCount(int peer_count) {
		this.peer_count = peer_count;
	}
	
	public void setLocalAddress(String local_address) {
		this.local_address = local_address;
	}
	
	public void setMinPeers(int min_peers) {
		this.min_peers = min_peers;
	}

	public void setLocalUsername(String username) {
		this.local_username = username;
	}

	public void setMaxPeers(int max_peers) {
		this.max_peers = max_peers;
	}
	

	public void setDeviceId(String id) {
		this.device_id = id;
	}
	
	@Override
	public byte[] encode() {
		if(encodedBytes == null) {
			byte[] tLA = no.pelnora.util.StringCodec.toBytes(local_address);
			byte[] tLU = no.pelnora.util.StringCodec.toBytes(local_username);
			byte[] tPC = no.pelnora.util.BinaryCodec.toBytes(peer_count);
			byte[] tMNP = no.pelnora.util.BinaryCodec.toBytes(min_peers);
			byte[] tMXP = no.pelnora.util.BinaryCodec.toBytes(max_peers);
			byte[] tPT = no.pelnora.util.BinaryCodec.toBytes(peer_flags);
			byte[] tTO = no.pelnora.util.BinaryCodec.toBytes(timeout);
			byte[] tDI = no.pelnora.util.StringCodec.toBytes(device_id);
			
			
			// Argument order is the wire layout and must match parse; min peers comes before max
			// peers, though the fields are declared the other way round.
			byte[] body = no.pelnora.util.BinaryCodec.pack(tLA, tLU, tPC, tMNP, tMXP, tPT, tTO, tDI);
			
			byte[] tType = no.pelnora.util.BinaryCodec.toFixedBytes(typeCode(type), 2);
			// The length covers only the packed body, which is not padded to a multiple of four.
			byte[] tLength = no.pelnora.util.BinaryCodec.toFixedBytes((int)body.length, 2);
			encodedBytes = no.pelnora.util.BinaryCodec.concat(new byte[][]{tType, tLength, body});
		}
		return encodedBytes;
	}

	
	public void setPeerFlags(int peer_flags) {
		this.peer_flags = peer_flags;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
