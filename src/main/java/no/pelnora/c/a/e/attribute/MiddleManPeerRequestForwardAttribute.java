/*
 * Carries a forwarded peer request: the peer's address and username, a forwarded flag, the local
 * username and a session id. encode packs the five parts with BinaryCodec.pack behind a 2-byte
 * type code and body length, and parse splits them back in the same order.
 */
package no.pelnora.c.a.e.attribute;

import java.util.List;

/**
 * ATTRIBUTE: 0x0014
 */
public class MiddleManPeerRequestForwardAttribute extends Attribute {
	private String peer_address = "";
	private String peer_username = "";
	private boolean forwarded = false;
	private String local_username = "";
	private int session_id;

	public MiddleManPeerRequestForwardAttribute() {
		super(AttributeType.MiddleManPeerRequestForward);
	}

	public static MiddleManPeerRequestForwardAttribute parse(byte[] data) {
		List<byte[]> list = no.pelnora.util.BinaryCodec.split(data);
		MiddleManPeerRequestForwardAttribute obj = new MiddleManPeerRequestForwardAttribute();
		
		obj.setPeerAddress(no.pelnora.util.StringCodec.fromBytes(list.get(0)));
		obj.setPeerUsername(no.pelnora.util.StringCodec.fromBytes(list.get(1)));
		// Only a decoded 1 means forwarded; 0 or any other value reads as false.
		obj.setForwarded(no.pelnora.util.BinaryCodec.toInt(list.get(2))==1);
		obj.setLocalUsername(no.pelnora.util.StringCodec.fromBytes(list.get(3)));
		obj.setSessionId(no.pelnora.util.BinaryCodec.toInt(list.get(4)));
		
		return obj;
	}
	

	public String getPeerAddress() {
		return peer_address;
	}
	

	public void setSessionId(int session_id) {
		this.session_id = session_id;
	}


	public void setPeerAddress(String peer_address) {
		this.peer_address = peer_address;
	}

	public void setForwarded(boolean forwarded) {
		this.forwarded = forwarded;
	}

	public String getPeerUsername() {
		return this.peer_username;
	}


	public void setPeerUsername(String peer_username) {
		this.peer_username = peer_username;
	}

	public void setLocalUsername(String local_username) {
		this.local_username = local_username;
	}
	
	@Override
	public byte[] encode() {
		if(encodedBytes == null) {
			byte[] tPE = no.pelnora.util.StringCodec.toBytes(getPeerAddress());
			byte[] tPU = no.pelnora.util.StringCodec.toBytes(getPeerUsername());
			// The flag travels as the integer 1 or 0, which matches the check in parse.
			byte[] tF = forwarded?no.pelnora.util.BinaryCodec.toBytes(1):no.pelnora.util.BinaryCodec.toBytes(0);
			byte[] tLU = no.pelnora.util.StringCodec.toBytes(local_username);
			byte[] tSI = no.pelnora.util.BinaryCodec.toBytes(session_id);
			
			
			// Order must match parse: peer address, peer username, flag, local username, session
			// id.
			byte[] body = no.pelnora.util.BinaryCodec.pack(tPE, tPU, tF, tLU, tSI);
			
			byte[] tType = no.pelnora.util.BinaryCodec.toFixedBytes(typeCode(type), 2);
			byte[] tLength = no.pelnora.util.BinaryCodec.toFixedBytes((int)body.length, 2);
			encodedBytes = no.pelnora.util.BinaryCodec.concat(new byte[][]{tType, tLength, body});
		}
		return encodedBytes;
	}



}
