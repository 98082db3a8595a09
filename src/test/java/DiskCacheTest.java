/*
 * Exercises the disk cache: index stores that share one data file, written and read through
 * FileCache, and the containers that OpcodeCache.unpackContainer opens. open builds the stores the
 * same way every time, so a second call on the same directory reads what an earlier FileCache
 * wrote. container packs bytes by hand with bzip2 or gzip, so each compression can be unpacked and
 * compared with its source.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;

class DiskCacheTest {
	/**
	 * A fixed seed gives the same bytes on every run, so a failing comparison repeats.
	 */
	private static byte[] bytes(int length, long seed) {
		byte[] data = new byte[length];
		new Random(seed).nextBytes(data);
		return data;
	}

	/** The stores of the indexes over one shared data file, as IndexOpener opens them. */
	static FileCache[] open(File dir, int... cacheIds) throws Exception {
		// The data file is opened once per call and handed to every index, and each index gets its
		// own idx file named by its id.
		CachedFileBuffer data = new CachedFileBuffer(new DiskStore(new File(dir, "main_file_cache.dat2"), "rw", 1048576000L), 5200, 0);
		FileCache[] caches = new FileCache[cacheIds.length];
		for (int i = 0; i < caches.length; i++)
			caches[i] = new FileCache(cacheIds[i], data, new CachedFileBuffer(new DiskStore(new File(dir, "main_file_cache.idx" + cacheIds[i]), "rw", 1048576L), 6000, 0), 1000000);
		return caches;
	}

	@Test
	void filesSpanningSeveralBlocksSurviveWritesOverwritesAndReopening() throws Exception {
		File dir = Files.createTempDirectory("cache").toFile();
		FileCache cache = open(dir, 2)[0];
		byte[] first = bytes(1300, 1), second = bytes(600, 2), longer = bytes(2100, 3);
		// File 3 goes in before file 5, so file 5's blocks follow file 3's, and the longer rewrite
		// of file 3 needs blocks after them.
		assertTrue(cache.writeFile(true, first, first.length, 3));
		assertTrue(cache.writeFile(true, second, second.length, 5));
		// first's three blocks are overwritten and its chain goes on past the end of the file
		assertTrue(cache.writeFile(true, longer, longer.length, 3));
		assertArrayEquals(longer, cache.readFile((byte) 21, 3));
		assertArrayEquals(second, cache.readFile((byte) 21, 5));
		// File 4 was never written and file 900 is past every entry, so both read as null rather
		// than throwing.
		assertNull(cache.readFile((byte) 21, 4));
		assertNull(cache.readFile((byte) 21, 900));
		// A new FileCache over the same files returns the same bytes, so the data was written to
		// disk and not only kept in memory.
		FileCache reopened = open(dir, 2)[0];
		assertArrayEquals(longer, reopened.readFile((byte) 21, 3));
		assertArrayEquals(second, reopened.readFile((byte) 21, 5));
		// another index sharing the data file does not read blocks whose header names index 2
		Files.copy(new File(dir, "main_file_cache.idx2").toPath(), new File(dir, "main_file_cache.idx7").toPath());
		// The copied idx7 holds file 3's entry, so the null comes from the block header check
		// alone.
		assertNull(open(dir, 7)[0].readFile((byte) 21, 3));
	}

	/**
	 * The container is one compression byte, the packed length and the unpacked length as 4-byte
	 * ints, then the packed body: a 9-byte header in all.
	 */
	private static byte[] container(int compression, byte[] data) throws Exception {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		// Compression 1 uses bzip2 with block size 1, which is what gives the "BZh1" header
		// removed below; any other value uses gzip.
		OutputStream out = compression == 1 ? new BZip2CompressorOutputStream(packed, 1) : new GZIPOutputStream(packed);
		out.write(data);
		out.close();
		byte[] body = packed.toByteArray();
		if (compression == 1) // the client's bzip2 stream is stored without its "BZh1" header
			body = Arrays.copyOfRange(body, 4, body.length);
		StreamBuffer c = new StreamBuffer(new byte[9 + body.length]);
		c.buffer[0] = (byte) compression;
		// The compression byte is set directly, so the write position is moved past it before the
		// two lengths are written.
		c.position = 1;
		c.writeInt(body.length);
		c.writeInt(data.length);
		System.arraycopy(body, 0, c.buffer, 9, body.length);
		return c.buffer;
	}

	@Test
	void containersUnpackForEachCompression() throws Exception {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i % 7 * 31);
		// Byte 0 stays 0 for no compression and bytes 1 to 4 hold the length; 3000 needs only
		// bytes 3 and 4. The two extra bytes at the end follow the data.
		byte[] plain = new byte[5 + data.length + 2];
		plain[3] = (byte) (data.length >> 8);
		plain[4] = (byte) data.length;
		System.arraycopy(data, 0, plain, 5, data.length);
		assertArrayEquals(data, OpcodeCache.unpackContainer(plain)); // a disk copy's version trailer is left out
		assertArrayEquals(data, OpcodeCache.unpackContainer(container(1, data)));
		assertArrayEquals(data, OpcodeCache.unpackContainer(container(2, data)));
		byte[] unknown = container(2, data);
		// 3 is neither compression handled here, so unpacking throws.
		unknown[0] = 3;
		assertThrows(RuntimeException.class, () -> OpcodeCache.unpackContainer(unknown));
		plain[4]++;
		// The header now says 3001 bytes while the array, cut to 5 + 3000, holds only 3000, so
		// unpacking throws.
		assertThrows(RuntimeException.class, () -> OpcodeCache.unpackContainer(Arrays.copyOf(plain, 5 + data.length)));
	}
}
