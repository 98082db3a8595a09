/*
 * Serves a chosen client jar and build number from a StandInServer under a temporary home, then
 * checks ClientAutoUpdater. With no newer build, checkAndInstall and newestInstalled both return
 * null. With build BUILD + 1, the served bytes are installed and newestInstalled picks the
 * installed file.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class ClientAutoUpdaterTest {
	private String savedHome;
	private String savedServer;
	private StandInServer server;

	@BeforeEach
	void useTemporaryHome() throws Exception {
		savedHome = System.getProperty("user.home");
		savedServer = new_GUI.SERVER_IP;
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
	}

	@AfterEach
	void restore() {
		// Each test must call serve before this runs, because the server is stopped here without a
		// null check.
		server.stop();
		new_GUI.SERVER_IP = savedServer;
		System.setProperty("user.home", savedHome);
	}

	private void serve(File jar, int build) throws Exception {
		server = new StandInServer(Files.createTempDirectory("served").toFile(), jar, build);
		new_GUI.SERVER_IP = "127.0.0.1:" + server.start(0);
	}

	@Test
	void noNewerBuildInstallsNothing() throws Exception {
		serve(null, 0);
		assertNull(ClientAutoUpdater.checkAndInstall());
		assertNull(ClientAutoUpdater.newestInstalled());
	}

	@Test
	void aNewerBuildIsInstalledAndChosenAtTheNextStart() throws Exception {
		File jar = File.createTempFile("client", ".jar");
		Files.write(jar.toPath(), new byte[] { 80, 75, 3, 4 });
		// One above the client's own build makes the served jar the newer one.
		serve(jar, ClientAutoUpdater.BUILD + 1);
		File installed = ClientAutoUpdater.checkAndInstall();
		assertArrayEquals(new byte[] { 80, 75, 3, 4 }, Files.readAllBytes(installed.toPath()));
		assertEquals(installed, ClientAutoUpdater.newestInstalled());
	}
}
