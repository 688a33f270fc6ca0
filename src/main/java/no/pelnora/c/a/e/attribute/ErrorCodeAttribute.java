package no.pelnora.c.a.e.attribute;

import java.util.List;

/**
 * ATTRIBUTE: 0x0009, an error code and its reason text.
 */
public class ErrorCodeAttribute extends Attribute {
	private int code;
	private String reason = "";

	public ErrorCodeAttribute() {
		super(AttributeType.ErrorCode);
	}

	public ErrorCodeAttribute(int code, String reason) {
		this();
		this.code = code;
		this.reason = reason;
	}

	public static ErrorCodeAttribute parse(byte[] data) {
		List<byte[]> d = no.pelnora.util.BinaryCodec.split(data);
		return new ErrorCodeAttribute(no.pelnora.util.BinaryCodec.toInt(d.get(0)),
				no.pelnora.util.StringCodec.decode(d.get(1)));
	}

	public int getCode() {
		return code;
	}

	public String getReason() {
		return reason;
	}

	@Override
	public byte[] encode() {
		if (encodedBytes == null) {
			byte[] body = no.pelnora.util.BinaryCodec.pack(no.pelnora.util.BinaryCodec.fromInt(code),
					no.pelnora.util.StringCodec.encode(reason));
			encodedBytes = no.pelnora.util.BinaryCodec.concat(new byte[][] {
					no.pelnora.util.BinaryCodec.toFixedBytes(typeCode(type), 2),
					no.pelnora.util.BinaryCodec.toFixedBytes(body.length, 2), body });
		}
		return encodedBytes;
	}
}
