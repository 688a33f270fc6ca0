/*
 * Carries flags, raw session key bytes and a timestamp, laid out like PublicKeyAttribute: 2-byte
 * flags, the key, then an 8-byte timestamp, packed behind the type and length header. copy, which
 * clone uses, keeps all three fields.
 */
package no.pelnora.c.a.e.attribute;

import java.util.List;

/**
 * ATTRIBUTE: 0x0018
 */
public class SessionKeyAttribute extends Attribute {
	int flags = 0;
	byte[] session_key = null;
	/**
	 * Starts at 0, and parse leaves it at 0 when the value has only two parts.
	 */
	long timestamp = 0;

	public SessionKeyAttribute() {
		super(AttributeType.SessionKey);
	}
	
	public SessionKeyAttribute(byte[] key) {
		this();
		session_key = key;
	}
	
	public static SessionKeyAttribute parse(byte[] data) {
		SessionKeyAttribute a = new SessionKeyAttribute();
		List<byte[]> d = no.pelnora.util.BinaryCodec.split(data);
		a.setFlags(no.pelnora.util.BinaryCodec.toInt(d.get(0)));
		// The key array from the split list is stored as is.
		a.setSessionKey(d.get(1));
		a.setTimestamp((d.size() > 2)?no.pelnora.util.BinaryCodec.toLong(d.get(2)):0);
	
		
		
		return a;
	}
	
	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}


	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		
	}


	public void setSessionKey(byte[] bs) {
		this.session_key = bs;
		
	}
	
	public byte[] getSessionKey() {
		return this.session_key;
	}


	@Override
	public byte[] encode() {
		if(encodedBytes == null) {
			byte[] tFlags = no.pelnora.util.BinaryCodec.toFixedBytes(getFlags(), 2);
			byte[] tSessionKey = getSessionKey();
			byte[] tTimestamp = no.pelnora.util.BinaryCodec.toFixedBytes(getTimestamp(), 8);
			byte[] body = no.pelnora.util.BinaryCodec.pack(tFlags, tSessionKey, tTimestamp);
			byte[] tType = no.pelnora.util.BinaryCodec.toFixedBytes(typeCode(type), 2);
			byte[] tLength = no.pelnora.util.BinaryCodec.toFixedBytes(body.length, 2);
			encodedBytes = no.pelnora.util.BinaryCodec.concat(new byte[][]{tType, tLength, body});
		}
		return encodedBytes;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	@Override
	public Object clone() {
		return this.copy();
	}
	
	public SessionKeyAttribute copy() {
		// The copy shares the key array and has no cached encoding.
		SessionKeyAttribute a = new SessionKeyAttribute(getSessionKey());
		a.setFlags(getFlags());
		a.setTimestamp(getTimestamp());
		return a;
	}

}
