package no.pelnora.net.peer.message;

/** Unsigned big-endian wire fields of the message header and attributes: 2, 4 and 8 bytes. */
public final class ShortCodec {

	private ShortCodec() {
	}

	private static byte[] put(long value, int n) {
		byte[] b = new byte[n];
		for (int i = n - 1; i >= 0; i--, value >>>= 8)
			b[i] = (byte) value;
		return b;
	}

	private static long get(byte[] b, int n) throws EncodingException {
		if (b == null || b.length < n)
			throw new EncodingException("need " + n + " bytes");
		long v = 0;
		for (int i = 0; i < n; i++)
			v = (v << 8) | (b[i] & 0xff);
		return v;
	}

	/** Two bytes; the value must lie in 0..0xFFFF. */
	public static byte[] encodeShort(int value) throws EncodingException {
		if (value < 0 || value > 0xFFFF)
			throw new EncodingException(value + " does not fit 2 bytes");
		return put(value, 2);
	}

	public static byte[] intToBytes(int value) throws EncodingException { return encodeShort(value); }

	public static int decodeShort(byte[] b) throws EncodingException { return (int) get(b, 2); }
	public static int bytesToInt(byte[] b) throws EncodingException { return decodeShort(b); }

	public static byte[] encodeInt(int value) throws EncodingException { return put(value, 4); }
	public static long decodeInt(byte[] b) throws EncodingException { return get(b, 4); }

	public static byte[] longToBytes(long value) throws EncodingException { return put(value, 8); }
	/** The first 8 bytes. */
	public static long bytesToLong(byte[] b) throws EncodingException { return get(b, 8); }
}
