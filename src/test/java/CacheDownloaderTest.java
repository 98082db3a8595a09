/*
 * Runs CacheDownloader against a StandInServer that serves a temporary folder holding a 20000-byte
 * data file and a three-byte index file. user.home and the server address are swapped for each
 * test and put back afterwards. The first test shows that a second download fetches only the file
 * missing locally and leaves no .part file behind. The second shows that a stopped server makes
 * the download throw IOException.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class CacheDownloaderTest {
	private String savedHome;
	private String savedServer;
	private StandInServer server;
	private File served;

	@BeforeEach
	void startStandIn() throws Exception {
		savedHome = System.getProperty("user.home");
		savedServer = new_GUI.SERVER_IP;
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		served = Files.createTempDirectory("served").toFile();
		Files.write(new File(served, "main_file_cache.dat2").toPath(), new byte[20000]);
		Files.write(new File(served, "main_file_cache.idx255").toPath(), new byte[] { 7, 8, 9 });
		server = new StandInServer(served, null, 0);
		// The address is the loopback host joined with whatever start returns, so the client
		// reaches this server rather than the configured one.
		new_GUI.SERVER_IP = "127.0.0.1:" + server.start(0);
	}

	@AfterEach
	void stopStandIn() {
		server.stop();
		new_GUI.SERVER_IP = savedServer;
		System.setProperty("user.home", savedHome);
	}

	@Test
	void fetchesWhatIsMissingAndLeavesWhatIsThere() throws Exception {
		new CacheDownloader().downloadCache();
		File local = new File(cachedir.findgamecachedir());
		assertEquals(20000, new File(local, "main_file_cache.dat2").length());
		assertArrayEquals(new byte[] { 7, 8, 9 }, Files.readAllBytes(new File(local, "main_file_cache.idx255").toPath()));
		// The local data file is cut to one byte and must stay that way: a file already present is
		// kept even when its size differs from the served one.
		Files.write(new File(local, "main_file_cache.dat2").toPath(), new byte[] { 5 });
		new File(local, "main_file_cache.idx255").delete();
		Files.write(new File(served, "main_file_cache.idx255").toPath(), new byte[] { 1 });
		new CacheDownloader().downloadCache();
		assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(new File(local, "main_file_cache.idx255").toPath()));
		assertArrayEquals(new byte[] { 5 }, Files.readAllBytes(new File(local, "main_file_cache.dat2").toPath()));
		assertFalse(new File(local, "main_file_cache.idx255.part").exists());
	}

	@Test
	void withoutAServerTheCheckFails() {
		server.stop();
		assertThrows(IOException.class, () -> new CacheDownloader().downloadCache());
	}
}
