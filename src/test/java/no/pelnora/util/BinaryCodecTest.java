package no.pelnora.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BinaryCodecTest {

	@Test
	public void listRoundTripsEmptyAndNullEntries() {
		byte[] packed = BinaryCodec.pack(new byte[] { 1, 2 }, new byte[0], null, StringCodec.encode("æøå"));
		List<byte[]> l = BinaryCodec.unpack(packed);
		assertEquals(4, l.size());
		assertArrayEquals(new byte[] { 1, 2 }, l.get(0));
		assertArrayEquals(new byte[0], l.get(1));
		assertNull(l.get(2));
		assertEquals("æøå", StringCodec.decode(l.get(3)));
		// packed lists appended to each other read as one list (SearchCache.packEntries)
		assertEquals(5, BinaryCodec.split(BinaryCodec.concat(packed, BinaryCodec.pack((byte[]) null))).size());
		assertTrue(BinaryCodec.decodeList(new byte[0]).isEmpty());
		try {
			BinaryCodec.unpack(Arrays.copyOf(packed, packed.length - 1));
			fail("truncated list accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void numbersKeepSignAndWidth() {
		assertEquals(4, BinaryCodec.fromInt(-5).length);
		assertEquals(-5, BinaryCodec.toInt(BinaryCodec.fromInt(-5)));
		assertEquals(Integer.MIN_VALUE, BinaryCodec.decodeInt(BinaryCodec.encodeInt(Integer.MIN_VALUE)));
		assertEquals(8, BinaryCodec.fromLong(1).length);
		assertEquals(Long.MIN_VALUE + 1, BinaryCodec.toLong(BinaryCodec.encodeLong(Long.MIN_VALUE + 1, 8)));
		assertEquals(3000000000L, BinaryCodec.toLong(BinaryCodec.toFixedBytes(3000000000L, 8)));
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xfe }, BinaryCodec.toFixedBytes(-2, 2));
		assertEquals(-2, BinaryCodec.toInt(BinaryCodec.toFixedBytes(-2, 2)));
		assertEquals((short) -300, BinaryCodec.toShort(BinaryCodec.fromShort((short) -300)));
		assertEquals(200, BinaryCodec.toInt(new byte[] { 0, (byte) 200 }));
		List<byte[]> chunks = BinaryCodec.split(new byte[10], 4);
		assertEquals(Arrays.asList(4, 4, 2), Arrays.asList(chunks.get(0).length, chunks.get(1).length, chunks.get(2).length));
	}

	@Test
	public void fileListingsGiveNamesOrPaths() throws Exception {
		File dir = Files.createTempDirectory("fileutil").toFile();
		FileUtil.writeFile(new byte[] { 7 }, dir.getPath(), "a.lock");
		assertTrue(FileUtil.write(dir + "/sub/b.cache", new byte[] { 8 }, false));
		assertArrayEquals(new String[] { "a.lock" }, FileUtil.listFiles(dir.getPath(), ".lock"));
		assertArrayEquals(new String[] { dir + "/sub/b.cache" }, FileUtil.listFiles(dir + "/sub", new String[] { ".cache" }));
		assertEquals(1, FileUtil.listDirectories(dir.getPath()).length);
		assertArrayEquals(new byte[] { 8 }, FileUtil.readFile(dir + "/sub/b.cache"));
		assertTrue(FileUtil.delete(dir));
		assertFalse(FileUtil.exists(dir.getPath()));
		assertEquals(0, FileUtil.listFiles(dir.getPath()).length);
	}
}
