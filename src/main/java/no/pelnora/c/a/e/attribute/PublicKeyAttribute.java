/*
 * Carries a key type, raw public key bytes and a key timestamp. encode writes the type as 2 bytes,
 * the key as given and the timestamp as 8 bytes, packed behind the type and length header. parse
 * splits the value back into those parts, and the timestamp part is optional.
 */
package no.pelnora.c.a.e.attribute;

import java.util.List;

/**
 * ATTRIBUTE: 0x0017
 */
public class PublicKeyAttribute extends Attribute {
	int key_type = 0; 
	byte[] public_key = null;
	/**
	 * A new instance takes the current time, but parse sets 0 when the value has no third part.
	 */
	long key_timestamp = System.currentTimeMillis();

	

	public PublicKeyAttribute() {
		super(AttributeType.PublicKey);
	}
	
	public PublicKeyAttribute(byte[] key) {
		this();
		public_key = key;
	}
	
	public static PublicKeyAttribute parse(byte[] data) {
		PublicKeyAttribute a = new PublicKeyAttribute();
		List<byte[]> d = no.pelnora.util.BinaryCodec.split(data);
		a.setKeyType(no.pelnora.util.BinaryCodec.toInt(d.get(0)));
		// The key array from the split list is stored directly.
		a.setPublicKey(d.get(1));
		a.setKeyTimestamp((d.size() > 2)?no.pelnora.util.BinaryCodec.toLong(d.get(2)):0);
	
		
		
		return a;
	}
	
	public int getKeyType() {
		return key_type;
	}

	public void setKeyType(int key_type) {
		this.key_type = key_type;
	}


	
	public void setKeyTimestamp(long timestamp) {
		this.key_timestamp = timestamp;
		
	}


	public void setPublicKey(byte[] bs) {
		this.public_key = bs;
		
	}
	
	public byte[] getPublicKey() {
		return this.public_key;
	}


	@Override
	public byte[] encode() {
		if(encodedBytes == null) {
			byte[] tKeyType = no.pelnora.util.BinaryCodec.toFixedBytes(getKeyType(), 2);
			byte[] tPublicKey = getPublicKey();
			byte[] tTimestamp = no.pelnora.util.BinaryCodec.toFixedBytes(getKeyTimestamp(), 8);
			byte[] body = no.pelnora.util.BinaryCodec.pack(tKeyType, tPublicKey, tTimestamp);
			byte[] tType = no.pelnora.util.BinaryCodec.toFixedBytes(typeCode(type), 2);
			byte[] tLength = no.pelnora.util.BinaryCodec.toFixedBytes(body.length, 2);
			encodedBytes = no.pelnora.util.BinaryCodec.concat(new byte[][]{tType, tLength, body});
		}
		return encodedBytes;
	}

	public long getKeyTimestamp() {
		return key_timestamp;
	}
	
	@Override
	public Object clone() {
		return this.copy();
	}
	
	/**
	 * The copy shares the same key array rather than duplicating it, and starts with no cached
	 * encoding.
	 */
	public PublicKeyAttribute copy() {
		PublicKeyAttribute a = new PublicKeyAttribute(getPublicKey());
		a.setKeyType(getKeyType());
		a.setPublicKey(getPublicKey());
		a.setKeyTimestamp(getKeyTimestamp());
		return a;
	}


}
