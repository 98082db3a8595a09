import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.StandInServer;

/** The login screen's submit against the stand-in: keys typed into its fields, then LoginRequest.poll as the tick does; a connection the stand-in closes is lost and logged back into (by session key when launched with a session token). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class) // the refusal first: a login that went in leaves its name saved
class LoginRoundTripTest {
	private static StandInServer server;
	private static int httpPort;
	private static String savedHome;

	@BeforeAll
	static void startServer() throws Exception {
		// The saved login name is written under user.home, so it goes to a temporary directory and
		// is restored after all tests.
		savedHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		server = new StandInServer(Files.createTempDirectory("served").toFile(), null, 0);
		// Port 0 picks a free port; the game and HTTP ports the server returns are the ones used
		// below.
		int port = server.startGame(0);
		httpPort = server.start(0);
		ServerConfig.loginServer = new ServerConfig("127.0.0.1", port, 0);
		// A connection left by another test class would make the null checks below meaningless.
		AudioHandler.connection = null;
		// The request carries each cache index's table CRC, as the loading stages leave them.
		String[] indexes = { "ConfigKeyTable.idx0", "SlotHolderI.idx1", "StageState.idx2", "ConfigKeyTableC.idx3",
				"ConfigKeyTableD.opcodeCache", "LoadTask.idx5", "ComponentRegistry.opcodeCache", "ConfigKeyTableG.cacheOne",
				"IndexHost.idx8", "ConfigKeyTableI.idx9", "ConfigKeyTableJ.opcodeCache", "ConfigKeyTableK.sharedArchive",
				"ConfigIndex12.idx12", "FrameHost.idx13", "IndexSlot.idx14", "IntegerNode.idx15", "KeyedCache.idx16",
				"LimitHolder.idx17", "ClientScript.opcodeCache", "KeyedCache.idx19", "SlotHolderG.idx20",
				"ConfigKeyTableQ.idx21", "SlotHolderH.idx22", "SlotHolderF.idx23", "SlotHolderA.idx24", "SlotHolderB.idx25",
				"SlotHolderC.idx26", "ConfigKeyTableW.idx27", "LoadingScreenLayout.idx28", "ConfigKeyTableY.idx29",
				"SlotHolderD.idx30", "IndexSlot.idx31" };
		// Slot index gets the provider index, index and 1000 + index, so every cache index carries
		// a distinct value; e.g. ConfigKeyTableC.idx3 gets 3 and 1003.
		for (int index = 0; index < indexes.length; index++) {
			String[] part = indexes[index].split("\\.");
			java.lang.reflect.Field field = Class.forName(part[0]).getDeclaredField(part[1]);
			// The named fields need not be public, so they are set through reflection.
			field.setAccessible(true);
			field.set(null, new OpcodeCache(new IndexProvider(index, 1000 + index, null, null, null, false), false, 0));
		}
	}

	@AfterAll
	static void stopServer() {
		// Both connections close before the server stops, so the client holds no socket to a
		// stopped server.
		ConnectionManager.close();
		if (AudioHandler.connection != null)
			AudioHandler.connection.close(29241);
		server.stop();
		System.setProperty("user.home", savedHome);
	}

	/** Polls as the client's tick does until the answer is read (step leaves 3). */
	private static void awaitAnswer() throws InterruptedException {
		// Up to 200 polls 20 ms apart, about 4 seconds; it returns as soon as the step leaves 3.
		for (int wait = 0; wait < 200 && LoginState.step == 3; wait++) {
			LoginRequest.poll();
			Thread.sleep(20);
		}
	}

	/** Has the stand-in close the game connection, then ticks (reads, or polls the login while one is awaited) until the state is reached. */
	private static void dropUntil(int state) throws Exception {
		new java.net.URL("http://127.0.0.1:" + httpPort + "/game/drop").openStream().close();
		// a handler failing headless is logged by the game thread and the next packet read
		for (int wait = 0; wait < 200 && ClientState.gameState != state; wait++) {
			try {
				if (LoginState.step == 3)
					LoginRequest.poll();
				else
					ConnectionManager.readPackets();
			} catch (RuntimeException handlerFailure) {
			}
			Thread.sleep(10);
		}
	}

	/** Presses keys on the game canvas's keyboard input, then lets the login screen take them as the tick does. */
	private static void press(KeyboardState keyboard, String keys) {
		for (char key : keys.toCharArray()) {
			// Enter and Tab have no printable key code, so they are mapped by hand.
			int code = key == '\n' ? KeyEvent.VK_ENTER : key == '\t' ? KeyEvent.VK_TAB : KeyEvent.getExtendedKeyCodeForChar(key);
			keyboard.keyPressed(new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0L, 0, code, key));
		}
		// All keys are queued first and the login screen takes them in one pass, as one tick
		// would.
		LoginScreen.handleKeys();
	}

	@Test
	@Order(1)
	void anEmptyNameIsRefusedAndANamedLoginEntersTheGame() throws Exception {
		KeyboardState keyboard = KeyboardInputHolder.keyboardInput = new KeyboardState(new Canvas());
		// Two Enters on empty fields submit an empty name.
		press(keyboard, "\n\n");
		awaitAnswer();
		assertEquals("Invalid username or password.", LoginRequest.message);
		assertNull(ConnectionManager.connection);
		assertNull(AudioHandler.connection);

		// Tab moves between the fields; Enter submits once name and password are typed.
		press(keyboard, "\ttester\tsecret\n");
		awaitAnswer();
		assertEquals("tester", ViewState.loginUsername);
		assertEquals("secret", PasswordHolder.loginPassword);
		assertNull(LoginRequest.message);
		assertEquals(1, LoginRequest.playerIndex);
		assertNotNull(AudioHandler.connection);
		assertEquals(10, ClientState.gameState);
	}

	@Test
	@Order(2)
	void aConnectionClosedByTheServerTakesTheClientToReconnectAndLogsBackIn() throws Exception {
		Canvas canvas = new Canvas();
		canvas.setSize(8, 8);
		ComponentDrawer.renderContext = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null); // the state change resets it
		LoginHandler.login(0, false, "secret", "tester");
		awaitAnswer();
		// Kept to prove the reconnect opens a new connection instead of reusing this one.
		OpcodeTable65 lost = AudioHandler.connection;
		dropUntil(13);
		assertEquals(13, ClientState.gameState);
		assertEquals(3, LoginState.step, "the reconnect state logs in again with the same name");
		awaitAnswer();
		assertEquals(10, ClientState.gameState);
		assertNotSame(lost, AudioHandler.connection);
		// Released so the next test creates its own render context.
		ComponentDrawer.renderContext.releaseSlot(false);
		ComponentDrawer.renderContext = null;
	}

	@Test
	@Order(3)
	void aLaunchSessionTokenLogsBackInWithItsNameAndSessionKey() throws Exception {
		// "sskey": percent-encoded Base64 of the base-37 name "tester" and the session key
		java.nio.ByteBuffer token = java.nio.ByteBuffer.allocate(16).putLong(1397239935L).putLong(0x123456789abcdefL);
		// Base64 can contain '+', '/' and '=', so the token is percent-encoded as a launch
		// parameter would be.
		LaunchParameters.sessionToken = java.net.URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(token.array()), "UTF-8");
		Canvas canvas = new Canvas();
		canvas.setSize(8, 8);
		ComponentDrawer.renderContext = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null);
		try {
			// Entering state 13 with a session token starts a login of its own.
			Npc.setGameState(-22149, 13);
			assertEquals(3, LoginState.step, "the session login opens its own login connection");
			awaitAnswer();
			assertNull(LoginRequest.message);
			assertEquals(0x123456789abcdefL, SessionData.sessionKey);
			assertEquals(10, ClientState.gameState);
		} finally {
			LaunchParameters.sessionToken = null;
			ComponentDrawer.renderContext.releaseSlot(false);
			ComponentDrawer.renderContext = null;
		}
	}

	@Test
	@Order(4)
	void aRefusedReconnectClearsTheDeadConnectionAndTheLoginScreenLogsBackIn() throws Exception {
		Canvas canvas = new Canvas();
		canvas.setSize(8, 8);
		ComponentDrawer.renderContext = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null);
		ServerConfig served = ServerConfig.loginServer;
		// Binding port 0 and closing it gives a port known to be free, so connecting there is
		// refused.
		java.net.ServerSocket gone = new java.net.ServerSocket(0);
		try {
			LoginHandler.login(0, false, "secret", "tester");
			awaitAnswer();
			ServerConfig.loginServer = new ServerConfig("127.0.0.1", gone.getLocalPort(), 0);
			gone.close(); // nothing listens there: the reconnect is refused
			// State 3 is the login screen, reached once the reconnect fails.
			dropUntil(3);
			assertNull(AudioHandler.connection, "the dead connection is cleared: nothing reads it again");
			assertEquals(-1, InterfaceStateHolder.openRootInterface);
			assertEquals("Error connecting to server.", LoginRequest.message);
			// The working server is restored before the retry; the finally restores it again if an
			// assertion fails first.
			ServerConfig.loginServer = served;
			press(KeyboardInputHolder.keyboardInput, "\n"); // the fields still hold the login, the password field focused
			awaitAnswer();
			assertEquals(10, ClientState.gameState);
		} finally {
			ServerConfig.loginServer = served;
			ComponentDrawer.renderContext.releaseSlot(false);
			ComponentDrawer.renderContext = null;
		}
	}
}
