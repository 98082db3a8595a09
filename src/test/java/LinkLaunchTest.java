/*
 * Drives the link launcher and openUrl with no desktop browser available. It checks that launch
 * modes 0 to 3 all end in state 2, that mode 4 throws, and that only links to the active server's
 * host are kept as a pending request, and only on a Windows OS name. It also checks that the page
 * context logs a link it could not open to standard error. The OS name and active server are saved
 * and restored around each test, and the pending statics are cleared first.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Link launching, headless: no desktop browser and no applet page, so every mode ends in the failure state. */
class LinkLaunchTest {
	private String savedOs;
	private ServerConfig savedServer;

	@BeforeEach
	void save() {
		savedOs = ClientInfo.osName;
		savedServer = ServerConfig.activeServer;
		// Links are checked against this host. evil.example stands as a foreign one.
		ServerConfig.activeServer = new ServerConfig("game.example", 43594, 0);
		AppletHolder.applet = null;
		OpcodeCache.pendingUrl = null;
		SceneStateReset.pendingRequest = null;
	}

	@AfterEach
	void restore() {
		ClientInfo.osName = savedOs;
		ServerConfig.activeServer = savedServer;
	}

	@Test
	void eachModeFailsWithoutABrowserAndUnknownModesAreRejected() {
		ClientInfo info = new ClientInfo();
		// A new ClientInfo reports no browser. Even with the flag set, mode 0 still fails here.
		assertEquals(false, info.canLaunchBrowser);
		for (int mode = 0; mode < 4; mode++)
			assertEquals(2, BrowserLauncher.launchUrl("http://game.example/a", 127, mode, info).state, "mode " + mode);
		info.canLaunchBrowser = true;
		assertEquals(2, BrowserLauncher.launchUrl("http://game.example/a", 127, 0, info).state);
		assertThrows(IllegalArgumentException.class, () -> BrowserLauncher.launchUrl("x", 127, 4, info));
	}

	@Test
	void windowsWithABrowserKeepsThePendingRequestAndForeignHostsAreBlocked() {
		ClientInfo info = new ClientInfo();
		info.canLaunchBrowser = true;
		ClientInfo.osName = "windows 10";
		// The foreign host leaves nothing pending. The game host with a Windows name leaves the
		// URL, a request in state 2 and this ClientInfo pending.
		ValueTransformer.openUrl(info, true, "http://evil.example/x", true, 100);
		assertNull(OpcodeCache.pendingUrl);
		ValueTransformer.openUrl(info, true, "http://game.example/news", true, 100);
		assertEquals("http://game.example/news", OpcodeCache.pendingUrl);
		assertEquals(2, SceneStateReset.pendingRequest.state);
		assertSame(info, SpriteAnimationDef.pendingClientInfo);
		OpcodeCache.pendingUrl = null;
		// The same call under another OS name keeps nothing pending.
		ClientInfo.osName = "linux";
		ValueTransformer.openUrl(info, true, "http://game.example/news", true, 100);
		assertNull(OpcodeCache.pendingUrl, "other systems open a new window and keep no request");
	}

	@Test
	void thePagesContextLogsALinkNoBrowserCouldOpen() throws Exception {
		ClientHolder.clientInfo = new ClientInfo();
		// Standard error is redirected to a buffer and restored in finally, so the log line can be
		// read back.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			new_GUI.page.showDocument(new URL("http://game.example/news"), "_blank");
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString().contains("no browser could open the link: http://game.example/news"), log.toString());
	}
}
