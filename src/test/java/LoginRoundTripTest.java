import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** The login screen's submit against the stand-in: LoginHandler.login, then LoginRequest.poll as the tick does. */
class LoginRoundTripTest {
	private static StandInServer server;
	private static String savedHome;

	@BeforeAll
	static void startServer() throws Exception {
		savedHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		server = new StandInServer(Files.createTempDirectory("served").toFile(), null, 0);
		int port = server.startGame(0);
		ServerConfig.loginServer = new ServerConfig("127.0.0.1", port, 0);
		AudioHandler.connection = null;
		// The request carries each cache index's table CRC, as the loading stages leave them.
		String[] indexes = { "ConfigKeyTable.idx0", "SlotHolderI.idx1", "StageState.idx2", "ConfigKeyTableC.idx3",
				"ConfigKeyTableD.opcodeCache", "LoadTask.idx5", "ComponentRegistry.opcodeCache", "ConfigKeyTableG.cacheOne",
				"IndexHost.idx8", "ConfigKeyTableI.idx9", "ConfigKeyTableJ.opcodeCache", "ConfigKeyTableK.sharedArchive",
				"ConfigIndex12.idx12", "FrameHost.idx13", "IndexSlot.idx14", "IntegerNode.idx15", "ConfigKeyTableN.idx16",
				"LimitHolder.idx17", "ClientScript.opcodeCache", "ConfigKeyTableN.idx19", "SlotHolderG.idx20",
				"ConfigKeyTableQ.idx21", "SlotHolderH.idx22", "SlotHolderF.idx23", "SlotHolderA.idx24", "SlotHolderB.idx25",
				"SlotHolderC.idx26", "ConfigKeyTableW.idx27", "ConfigKeyTableX.idx28", "ConfigKeyTableY.idx29",
				"SlotHolderD.idx30", "IndexSlot.idx31" };
		for (int index = 0; index < indexes.length; index++) {
			String[] part = indexes[index].split("\\.");
			java.lang.reflect.Field field = Class.forName(part[0]).getDeclaredField(part[1]);
			field.setAccessible(true);
			field.set(null, new OpcodeCache(new IndexProvider(index, 1000 + index, null, null, null, false), false, 0));
		}
	}

	@AfterAll
	static void stopServer() {
		ConnectionManager.close();
		if (AudioHandler.connection != null)
			AudioHandler.connection.close(29241);
		server.stop();
		System.setProperty("user.home", savedHome);
	}

	/** Polls as the client's tick does until the answer is read (step leaves 3). */
	private static void awaitAnswer() throws InterruptedException {
		for (int wait = 0; wait < 200 && LoginState.step == 3; wait++) {
			LoginRequest.poll();
			Thread.sleep(20);
		}
	}

	@Test
	void anEmptyNameIsRefusedAndANamedLoginEntersTheGame() throws Exception {
		LoginHandler.login(0, false, "secret", "");
		awaitAnswer();
		assertEquals("Invalid username or password.", LoginRequest.message);
		assertNull(ConnectionManager.connection);
		assertNull(AudioHandler.connection);

		LoginHandler.login(0, false, "secret", "tester");
		awaitAnswer();
		assertNull(LoginRequest.message);
		assertEquals(1, LoginRequest.playerIndex);
		assertNotNull(AudioHandler.connection);
		assertEquals(10, ClientState.gameState);
	}
}
