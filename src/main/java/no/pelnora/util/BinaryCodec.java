package no.pelnora.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static byte codecs. Lists are packed as entries of a 4-byte big-endian length and the bytes,
 * length -1 for a null entry; packed lists can be concatenated into one list.
 * Integers are big-endian two's complement; decoders take any length and sign-extend.
 */
public final class BinaryCodec {

	private BinaryCodec() {
	}

	public static byte[] pack(byte[]... items) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] item : items) {
			out.write(fromInt(item == null ? -1 : item.length), 0, 4);
			if (item != null)
				out.write(item, 0, item.length);
		}
		return out.toByteArray();
	}

	public static byte[] join(byte[]... items) { return pack(items); }
	public static byte[] encodeList(byte[]... items) { return pack(items); }
	public static byte[] encode(byte[]... items) { return pack(items); }

	public static byte[] packList(List<byte[]> items) {
		return pack(items.toArray(new byte[items.size()][]));
	}

	public static byte[] joinList(List<byte[]> items) { return packList(items); }

	public static List<byte[]> unpack(byte[] data) {
		List<byte[]> list = new ArrayList<byte[]>();
		int p = 0;
		while (data != null && p < data.length) {
			if (p + 4 > data.length)
				throw new IllegalArgumentException("truncated list at " + p);
			int len = toInt(data, p, 4);
			p += 4;
			if (len < 0) {
				list.add(null);
				continue;
			}
			if (p + len > data.length)
				throw new IllegalArgumentException("truncated list entry at " + p);
			byte[] item = new byte[len];
			System.arraycopy(data, p, item, 0, len);
			list.add(item);
			p += len;
		}
		return list;
	}

	public static List<byte[]> split(byte[] data) { return unpack(data); }
	public static List<byte[]> decodeList(byte[] data) { return unpack(data); }
	public static List<byte[]> decode(byte[] data) { return unpack(data); }

	/** Cuts data into chunks of n bytes, the last one shorter when data does not fill it. */
	public static List<byte[]> split(byte[] data, int n) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (int p = 0; p < data.length; p += n) {
			byte[] chunk = new byte[Math.min(n, data.length - p)];
			System.arraycopy(data, p, chunk, 0, chunk.length);
			list.add(chunk);
		}
		return list;
	}

	public static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			if (part != null)
				out.write(part, 0, part.length);
		return out.toByteArray();
	}

	public static byte[] concat(List<byte[]> parts) {
		return concat(parts.toArray(new byte[parts.size()][]));
	}

	/** The low n bytes of value, big-endian. */
	public static byte[] toFixedBytes(long value, int n) {
		byte[] b = new byte[n];
		for (int i = n - 1; i >= 0; i--, value >>= 8)
			b[i] = (byte) value;
		return b;
	}

	public static byte[] fromInt(int value) { return toFixedBytes(value, 4); }
	public static byte[] encodeInt(int value) { return fromInt(value); }
	public static byte[] encode(int value) { return fromInt(value); }
	public static byte[] toBytes(int value) { return fromInt(value); }
	public static byte[] toBytes(int value, int n) { return toFixedBytes(value, n); }
	public static byte[] intToBytes(int value) { return fromInt(value); }
	public static byte[] intToBytes(int value, int n) { return toFixedBytes(value, n); }
	public static byte[] fromIntSized(int value, int n) { return toFixedBytes(value, n); }
	public static byte[] fromShort(short value) { return toFixedBytes(value, 2); }
	public static byte[] fromLong(long value) { return toFixedBytes(value, 8); }
	public static byte[] encodeLong(long value) { return fromLong(value); }
	public static byte[] encodeLong(long value, int n) { return toFixedBytes(value, n); }
	public static byte[] longToBytes(long value) { return fromLong(value); }
	public static byte[] longToBytes(long value, int n) { return toFixedBytes(value, n); }

	/** Big-endian value of len bytes from offset, sign-extended from the first byte. */
	public static long toLong(byte[] data, int offset, int len) {
		if (data == null || len == 0)
			return 0;
		long v = data[offset];
		for (int i = 1; i < len; i++)
			v = (v << 8) | (data[offset + i] & 0xff);
		return v;
	}

	static int toInt(byte[] data, int offset, int len) { return (int) toLong(data, offset, len); }

	public static long toLong(byte[] data) { return toLong(data, 0, data == null ? 0 : data.length); }
	public static long decodeLong(byte[] data) { return toLong(data); }
	public static int toInt(byte[] data) { return (int) toLong(data); }
	public static int decodeInt(byte[] data) { return toInt(data); }
	public static int unpackInt(byte[] data) { return toInt(data); }
	public static short toShort(byte[] data) { return (short) toLong(data); }
	public static short decodeShort(byte[] data) { return toShort(data); }
}
