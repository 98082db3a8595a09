package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for what the game's server sends on triggers it has and this stand-in has not (buttons,
 * scripts): on the HTTP port, GET /game/root?id=N opens root interface N on every open game
 * connection (the world map pane is 755, the placeholder root 1) and GET /game/link?flags=F&url=U
 * sends a link to open (flags 1 in a browser window, 2 the fallback allowed); GET
 * /game/varp?id=N&value=V and /game/varbit?id=N&value=V set a server varp or varbit, GET
 * /game/sub?id=N opens interface N into the game screen's side panel (PlaceholderInterfaces.PANEL)
 * and GET /game/sub closes it.
 */
final class StandInControls {
	static void register(HttpServer http) {
		http.createContext("/game/root", exchange -> {
			answer(exchange, 0, Integer.parseInt(query(exchange, "id")), null);
		});
		http.createContext("/game/link", exchange -> answer(exchange, Integer.parseInt(query(exchange, "flags")), -1, query(exchange, "url")));
		http.createContext("/game/varp", exchange -> sendToAll(exchange, "varp", GameSession.VARP, 0,
				new Buf(8).writeInt(Integer.parseInt(query(exchange, "id"))).writeInt(Integer.parseInt(query(exchange, "value")))));
		http.createContext("/game/varbit", exchange -> sendToAll(exchange, "varbit", GameSession.VARBIT, 0,
				new Buf(6).writeShort(Integer.parseInt(query(exchange, "id"))).writeInt(Integer.parseInt(query(exchange, "value")))));
		http.createContext("/game/sub", exchange -> {
			String id = query(exchange, "id");
			if (id.isEmpty())
				sendToAll(exchange, "sub-interface close", GameSession.SUB_CLOSE, -2, new Buf(4).writeInt(PlaceholderInterfaces.PANEL));
			else
				sendToAll(exchange, "sub-interface " + id, GameSession.SUB_OPEN, 0, new Buf(7).writeInt(PlaceholderInterfaces.PANEL)
						.writeShort(Integer.parseInt(id)).writeByte(1));
		});
	}

	/** Sends the packet (opcode, size type as GameSession.send takes it) to every open game connection. */
	private static void sendToAll(HttpExchange exchange, String what, int opcode, int sizeType, Buf payload) throws IOException {
		for (GameSession session : GameSession.OPEN)
			session.send(opcode, sizeType, payload);
		StandInServer.log(what + " sent to " + GameSession.OPEN.size() + " connections");
		byte[] body = (GameSession.OPEN.size() + " game connections\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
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
