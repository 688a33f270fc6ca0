/*
 * Carries a single version number, encoded as a fixed 2-byte body after the type code and length.
 */
package no.pelnora.c.a.e.attribute;

/**
 * ATTRIBUTE: 0x0012
 */
public class MiddleManRequireAttribute extends Attribute {
	/**
	 * The no-argument constructor keeps version 1 until setVersion or parse replaces it.
	 */
	private int version = 1;

	public MiddleManRequireAttribute() {
		super(AttributeType.MiddleManRequire);
	}
	
	public MiddleManRequireAttribute(int version) {
		this();
		this.version = version;
	}
	
	
	public static MiddleManRequireAttribute parse(byte[] data) {
		MiddleManRequireAttribute obj = new MiddleManRequireAttribute();
		// The whole value is decoded as one integer, with no split into parts.
		obj.setVersion(no.pelnora.util.BinaryCodec.toInt(data));
		return obj;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public byte[] encode() {
		if(encodedBytes == null) {
			byte[] body = no.pelnora.util.BinaryCodec.toFixedBytes(getVersion(), 2);
			
			byte[] tType = no.pelnora.util.BinaryCodec.toFixedBytes(typeCode(type), 2);
			byte[] tLength = no.pelnora.util.BinaryCodec.toFixedBytes((int)body.length, 2);
			encodedBytes = no.pelnora.util.BinaryCodec.concat(new byte[][]{tType, tLength, body});
		}
		return encodedBytes;
	}


}
