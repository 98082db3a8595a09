/*
 * Drives the client's file requests against a server started on the loopback address and serving a
 * temporary directory. For the whole class, ServerConfig.loginServer points at that server and is
 * set back when it stops. pump calls TileBoundsX.keepConnected until a result arrives. The tests
 * check that a group is fetched, stored in the disk cache and read back offline. They also check
 * that a checksum table with a bad signature, or a reference table whose CRC differs, is not
 * taken.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class FileRequestTest {
	private static StandInServer server;
	private static ServerConfig saved;
	private static File served;

	@BeforeAll
	static void startStandIn() throws Exception {
		saved = ServerConfig.loginServer;
		server = new StandInServer(served = Files.createTempDirectory("served").toFile(), null, 0);
		// The port is the one startGame returns, so the client connects to this server.
		ServerConfig.loginServer = new ServerConfig("127.0.0.1", server.startGame(0), 0);
	}

	@AfterAll
	static void stopStandIn() {
		server.stop();
		ServerConfig.loginServer = saved;
	}

	/** Runs the client's file-request cycle until result gives a value (10 s at most). */
	private static <T> T pump(Supplier<T> result) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			TileBoundsX.keepConnected();
			T value = result.get();
			// Both null and Boolean.FALSE mean not ready yet, so pump can wait on a check as well
			// as a value; on timeout it returns null, which assertNotNull turns into a failure.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(5);
		}
		return null;
	}

	/** The checksum table fetched over the connection; master (may be null) keeps the reference tables. */
	private static ArchiveIndex checksumTable(FileCache master) throws InterruptedException {
		// The exponent and modulus are used to check the table's signature, as the second test
		// shows by changing the last byte.
		ArchiveIndex table = new ArchiveIndex(TileBoundsX.worker, master, ClientRenderSettings.exponent, ClientRenderSettings.modulus);
		assertNotNull(pump(() -> table.loadHeader(0)));
		return table;
	}

	@Test
	void groupIsFetchedFromTheServerStoredAndThenReadFromDisk() throws Exception {
		File dir = Files.createTempDirectory("cache").toFile();
		FileCache[] caches = DiskCacheTest.open(dir, 255, 10);
		FileCache master = caches[0], disk = caches[1];
		ArchiveIndex table = checksumTable(master);
		IndexProvider provider = table.createProvider(10, disk, false);
		OpcodeCache huffman = new OpcodeCache(provider, false, 0);
		byte[] eights = new byte[256];
		Arrays.fill(eights, (byte) 8);
		// The group comes over the connection here and is stored in disk, which the offline read
		// below depends on.
		assertArrayEquals(eights, pump(() -> huffman.readFile("huffman", "", 0)));
		// a group of several 512-byte blocks arrives as the server stores it (without its version trailer)
		IndexProvider fonts = table.createProvider(32, null, false);
		OpcodeCache fontArchive = new OpcodeCache(fonts, false, 0);
		assertNotNull(pump(() -> fontArchive.getGroupCount((byte) 0) > 0));
		byte[] font = pump(() -> fonts.getGroup(1, true)), original = DiskCacheTest.open(served, 32)[0].readFile((byte) 21, 1);
		assertTrue(font.length > 1024);
		// The file on the server's own disk ends in a 2-byte trailer that the fetched group lacks,
		// so the comparison drops it.
		assertArrayEquals(Arrays.copyOf(original, original.length - 2), font);
		// without a connection, the reference table and the group come from the disk cache
		OpcodeCache offline = new OpcodeCache(new IndexProvider(10, provider.getTableCrc(), null, master, disk, false), false, 0);
		assertArrayEquals(eights, offline.readFile("huffman", "", 0));
		// A CRC one higher than the stored reference table's makes getTable return null rather
		// than the stored table.
		assertNull(new IndexProvider(10, provider.getTableCrc() + 1, null, master, disk, false).getTable());
		// a stored group whose version trailer is not the reference table's is not taken
		byte[] stored = disk.readFile((byte) 21, 0);
		stored[stored.length - 1]++;
		// The changed group is written back so the next read sees a trailer that no longer
		// matches.
		assertTrue(disk.writeFile(true, stored, stored.length, 0));
		assertNull(new OpcodeCache(new IndexProvider(10, provider.getTableCrc(), null, master, disk, false), false, 0).readFile("huffman", "", 0));
	}

	@Test
	void checksumTableWithABadSignatureAndReferenceTableWithABadCrcAreRejected() throws Exception {
		FileRequest request = TileBoundsX.worker.enqueueFileRequest(255, 255, true, (byte) 0, 0);
		assertNotNull(pump(() -> !request.awaiting));
		byte[] body = OpcodeCache.unpackContainer(request.data.buffer);
		// The untouched body decodes, so each failure below comes from its single flipped bit.
		assertTrue(new ArchiveIndex(null, null, ClientRenderSettings.exponent, ClientRenderSettings.modulus).decode(body.clone()));
		byte[] changedCrc = body.clone(), changedSignature = body.clone();
		changedCrc[1 + 8 * 10] ^= 1;
		changedSignature[body.length - 1] ^= 1;
		ArchiveIndex tampered = new ArchiveIndex(null, null, ClientRenderSettings.exponent, ClientRenderSettings.modulus);
		assertFalse(tampered.decode(changedCrc));
		assertFalse(tampered.decode(changedSignature));
		// Neither failed decode left a table behind, so there is no header to load.
		assertFalse(tampered.loadHeader(0)); // nothing was kept
		// a reference table whose CRC differs from the checksum table's is not taken
		int crc = checksumTable(null).createProvider(10, null, false).getTableCrc();
		IndexProvider wrong = new IndexProvider(10, crc + 1, TileBoundsX.worker, null, null, false);
		IndexProvider right = new IndexProvider(10, crc, TileBoundsX.worker, null, null, false);
		// An array, because the lambda cannot assign a local variable.
		boolean[] taken = new boolean[1];
		assertNotNull(pump(() -> {
			taken[0] |= wrong.getTable() != null;
			return right.getTable();
		}));
		// Pumping 20 more rounds after the right table arrives gives a late reply to wrong time to
		// show up before taken is checked.
		for (int i = 0; i < 20; i++) {
			TileBoundsX.keepConnected();
			taken[0] |= wrong.getTable() != null;
			Thread.sleep(5);
		}
		assertFalse(taken[0]);
	}
}
