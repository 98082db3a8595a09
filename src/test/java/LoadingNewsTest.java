/*
 * First builds the news element from a one-byte cache entry and checks it becomes a
 * KeyTableRenderer. Then it serves a news body from a loopback HTTP server, polls a NewsLoader
 * until it reports ready, and checks the parsed item. The active server is restored and the HTTP
 * server stopped in finally.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The loading screen's news element: built from its cache entry, its entries fetched from news.ws on the server's host. */
class LoadingNewsTest {
	@Test
	void theNewsElementIsReadyWithTheServedEntries(@TempDir File dir) throws Exception {
		RenderSource entry = new LoadingScreenLayout(null, 0, ConfigDecodeTest.archiveWith(dir, new byte[] {4})).getEntry(5, (byte) 95);
		assertTrue(new SceneObjectFactory(null).createRenderable(entry, -407384121) instanceof KeyTableRenderer);
		// Port 0 asks for any free loopback port. The offset passed below maps the client's
		// 7000-based news port onto it.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/news.ws", exchange -> {
			byte[] body = "news\n12 Dec\nWelcome\n".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		ServerConfig saved = ServerConfig.activeServer;
		try {
			ClientHolder.clientInfo = new ClientInfo();
			// away from the live environment the news comes from port 7000 + the server's port offset
			ServerConfig.activeServer = new ServerConfig("127.0.0.1", 43594, http.getAddress().getPort() - 7000);
			NewsLoader news = new NewsLoader();
			// Waits at most about 5 seconds: 500 tries of 10 ms each.
			for (int i = 0; i < 500 && !news.isReady((byte) 79); i++)
				Thread.sleep(10);
			// From the served lines, "12 Dec" becomes the item's fileName and "Welcome" its label.
			// No second item exists.
			assertEquals("Welcome", news.getItem(0, (byte) -80).label);
			assertEquals("12 Dec", news.getItem(0, (byte) -80).fileName);
			assertNull(news.getItem(1, (byte) -80));
		} finally {
			ServerConfig.activeServer = saved;
			http.stop(0);
		}
	}
}
