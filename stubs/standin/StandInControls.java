package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for what the game's server sends on triggers it has and this stand-in has not (buttons,
 * scripts): on the HTTP port, GET /game/root?id=N opens root interface N on every open game
 * connection (the world map pane is 755, the placeholder root 1) and GET /game/link?flags=F&url=U
 * sends a link to open (flags 1 in a browser window, 2 the fallback allowed). GET /game/hit gives
 * each logged-in player a hit with its health bar (StandInWorld.hit).
 */
final class StandInControls {
	static void register(HttpServer http) {
		http.createContext("/game/root", exchange -> {
			answer(exchange, 0, Integer.parseInt(query(exchange, "id")), null);
		});
		http.createContext("/game/link", exchange -> answer(exchange, Integer.parseInt(query(exchange, "flags")), -1, query(exchange, "url")));
		http.createContext("/game/hit", exchange -> {
			StandInWorld.OPEN.forEach(StandInWorld::hit);
			StandInServer.send(exchange, 200, (StandInWorld.OPEN.size() + " players hit\n").getBytes(StandardCharsets.UTF_8));
		});
	}

	/** Sends the root interface packet (root >= 0) or the link packet to every open game connection. */
	private static void answer(HttpExchange exchange, int flags, int root, String url) throws IOException {
		int count = 0;
		for (GameSession session : GameSession.OPEN) {
			if (root >= 0)
				session.send(GameSession.ROOT_INTERFACE, 0, new Buf(2).writeShort(root));
			else
				session.send(GameSession.LINK, -2, new Buf(64).writeByte(flags).writeString(url));
			count++;
		}
		StandInServer.log((root >= 0 ? "root interface " + root : "link " + url) + " sent to " + count + " connections");
		byte[] body = (count + " game connections\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The query parameter name (URL-decoded), or "" when absent. */
	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return java.net.URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return "";
	}
}
