package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for what the game's server sends on triggers it has and this stand-in has not (buttons,
 * scripts): on the HTTP port, GET /game/root?id=N opens root interface N on every open game
 * connection (the world map pane is 755, the placeholder root 1) and GET /game/link?flags=F&url=U
 * sends a link to open (flags 1 in a browser window, 2 the fallback allowed). GET /game/NAME?... sends
 * an interface change or location packet of PACKETS; /game/projectile sends
 * a projectile from the player to the nearest npc, /game/spot?height=N has the player show a spot animation N high (0 when absent)
 * and /game/forcemove moves it two tiles east (GameSession.control); GET /game/hit gives
 * each logged-in player a hit with its health bar (StandInWorld.hit); GET
 * /game/varp?id=N&value=V and /game/varbit?id=N&value=V set a server varp or varbit, GET
 * /game/sub?id=N opens interface N into the game screen's side panel (PlaceholderInterfaces.PANEL)
 * and GET /game/sub closes it.
 */
final class StandInControls {
	/**
	 * Controls for the interface change and location packets (layouts at ConnectionManager.handle): name,
	 * place in the client's packet table, size type, then the fields in order: b/h/i/s (byte, short, int,
	 * string) and the query parameter it takes (a default after '='). "target" is id << 16 | component
	 * (interface id, component); x and y are scene tiles, type shape << 2 | rotation (40: an object).
	 */
	private static final String[] PACKETS = {"string 47 -2 i:id s:value", "text 48 -2 i:target s:value",
			"media 51 14 i:target i:value i:sub=0 h:type=1", "animation 68 8 i:target i:value", "colour 65 6 i:target h:value",
			"hide 60 5 i:target b:value=1", "item 62 12 i:target i:amount=1 i:value", "offset 49 -2 i:target h:x h:y h:rotation=0",
			"scroll 46 -2 i:target h:value", "sprite 83 8 i:target i:value", "flag 77 2 b:x b:y",
			"loc 79 -2 b:plane=0 b:x b:y b:type=40 b:layer=2 h:id=0", "animloc 58 7 b:plane=0 b:x b:y b:type=40 b:layer=2 h:id=1",
			"unloc 64 -1 b:plane=0 b:x b:y"};

	static void register(HttpServer http) {
		http.createContext("/game/root", exchange -> {
			answer(exchange, 0, Integer.parseInt(query(exchange, "id")), null);
		});
		http.createContext("/game/link", exchange -> answer(exchange, Integer.parseInt(query(exchange, "flags")), -1, query(exchange, "url")));
		for (String spec : PACKETS)
			http.createContext("/game/" + spec.split(" ")[0], exchange -> {
				String[] fields = spec.split(" ");
				Buf payload = new Buf(256);
				for (int field = 3; field < fields.length; field++) {
					String[] param = fields[field].substring(2).split("=");
					String value = param[0].equals("target") ? String.valueOf(Integer.parseInt(query(exchange, "id")) << 16
							| Integer.parseInt(query(exchange, "component"))) : query(exchange, param[0]);
					if (value.isEmpty())
						value = param[1];
					char kind = fields[field].charAt(0);
					if (kind == 's')
						payload.writeString(value);
					else if (kind == 'b')
						payload.writeByte(Integer.parseInt(value));
					else if (kind == 'h')
						payload.writeShort(Integer.parseInt(value));
					else
						payload.writeInt(Integer.parseInt(value));
				}
				sendToAll(exchange, exchange.getRequestURI().toString(), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), payload);
			});
		for (String name : new String[] {"projectile", "spot", "forcemove"})
			http.createContext("/game/" + name, exchange -> {
				for (GameSession session : GameSession.OPEN)
					session.control(name, query(exchange, "height"));
				StandInServer.log(name + " on " + GameSession.OPEN.size() + " connections");
				respond(exchange, GameSession.OPEN.size());
			});
		http.createContext("/game/hit", exchange -> {
			StandInWorld.OPEN.forEach(StandInWorld::hit);
			StandInServer.log("hit on " + StandInWorld.OPEN.size() + " players");
			respond(exchange, StandInWorld.OPEN.size());
		});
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
		respond(exchange, GameSession.OPEN.size());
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
		respond(exchange, count);
	}

	private static void respond(HttpExchange exchange, int count) throws IOException {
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
