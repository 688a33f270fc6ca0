package no.pelnora.c.a.e.attribute;

/**
 * An optional attribute of a type this side does not know; its value is kept so the message
 * length still adds up.
 */
public class UnknownOptionalAttribute extends Attribute {
	private byte[] value;

	public UnknownOptionalAttribute() {
		super(AttributeType.Dummy);
	}

	public static UnknownOptionalAttribute parse(byte[] data) {
		UnknownOptionalAttribute a = new UnknownOptionalAttribute();
		a.value = data;
		return a;
	}

	@Override
	public byte[] encode() {
		if (encodedBytes == null)
			encodedBytes = no.pelnora.util.BinaryCodec.concat(new byte[][] {
					no.pelnora.util.BinaryCodec.toFixedBytes(typeCode(type), 2),
					no.pelnora.util.BinaryCodec.toFixedBytes(value.length, 2), value });
		return encodedBytes;
	}
}
