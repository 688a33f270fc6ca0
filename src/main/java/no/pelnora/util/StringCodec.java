package no.pelnora.util;

import java.nio.charset.StandardCharsets;

/** UTF-8 text codec; null stays null so it packs as a null list entry. */
public final class StringCodec {

	private StringCodec() {
	}

	public static byte[] encode(String s) {
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] toBytes(String s) { return encode(s); }

	public static String decode(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	public static String fromBytes(byte[] b) { return decode(b); }
	public static String toText(byte[] b) { return decode(b); }
	public static String decodeString(byte[] b) { return decode(b); }

	/** Lower-case hex text of the bytes. */
	public static String encode(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		return sb.toString();
	}
}
