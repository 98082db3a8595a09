// Stand-in for the game server's login and game connection.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * One login connection (the client's LoginRequest) and, once accepted, the game connection on it.
 * Request: opcode 16 (18 with a session key), short size, then revision int, four cipher seeds,
 * name string, password string (or session key long), the cache CRCs. Answer: 2, rights byte,
 * player index short; 3 for an empty name, 6 for another revision. Then the client's packets
 * (opcode ciphered with the seeds) are read and logged, and the stand-in sends (opcode ciphered
 * with seeds + 50) the region to load, the root interface to open (PlaceholderInterfaces) and,
 * every 600 ms, the player and npc updates of its StandInWorld (which also takes the walk requests).
 */
final class GameSession {
	/**
	 * Sizes of the client's packets by opcode (its OutgoingPacket table; 20 = the keep-alive,
	 * LaunchConfig.keepAlive): -1/-2 byte/short sized.
	 */
	private static final int[] PACKET_SIZES = new int[128];
	static {
		Arrays.fill(PACKET_SIZES, Integer.MIN_VALUE);
		int[] table = {0, 8, 1, -1, 2, -1, 3, 0, 4, 1, 5, 4, 6, 0, 7, 2, 8, 6, 9, 7, 10, -1, 11, 4, 12, 1, 13, 8, 14, -1, 15, 4,
				16, 2, 17, -1, 18, 2, 19, 7, 20, 0, 24, 8, 25, -1, 26, 3, 27, -1, 31, 2, 38, 15, 40, 8, 41, 4, 43, 7, 44, 4, 47, -1, 49, 4,
				54, -1, 57, 11, 61, 4, 63, 3, 64, 7, 65, 3, 68, 2, 69, -1, 71, -1, 74, 3, 75, -1, 76, 3, 77, -1, 79, 8, 81, -1, 83, 1};
		for (int i = 0; i < table.length; i += 2)
			PACKET_SIZES[table[i]] = table[i + 1];
	}
	/** Places of the handled packets in the client's incoming packet table (CacheBaseSub3). */
	static final int REGION = 66, PLAYER_UPDATE = 73, ROOT_INTERFACE = 45, NPC_UPDATE = 84, LINK = 0, PROJECTILE = 85;
	static final int VARP = 80, VARBIT = 12, SUB_OPEN = 26, SUB_CLOSE = 5;
	/** The open game connections, for StandInControls. */
	static final java.util.Set<GameSession> OPEN = java.util.concurrent.ConcurrentHashMap.newKeySet();
	static final int PLAYER_INDEX = 1;
	/** The client's console command packet (IntegerNode.commandOpcode): flags byte, then the text. */
	static final int COMMAND = 17;
	/** The client's public chat packet (NetworkState.packet, ChatInput): the text as a smart length and its coded bytes. */
	static final int CHAT = 69;
	/** Where the local player stands (absolute tiles): its region (64 tiles) and 8-tile scene chunk. */
	static final int HOME_X = 3200, HOME_Y = 3200;

	private OutputStream out;
	private Isaac outCipher;
	private String lastLine;
	private int repeats;
	private final StandInWorld world = new StandInWorld();

	void serve(Socket socket, DataInputStream in, int opcode) throws IOException {
		byte[] request = new byte[in.readUnsignedShort()];
		in.readFully(request);
		DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(request));
		int revision = body.readInt();
		int[] seeds = new int[4];
		for (int i = 0; i < 4; i++)
			seeds[i] = body.readInt();
		String name = readString(body);
		if (opcode == 18)
			StandInServer.log("login (session key " + Long.toHexString(body.readLong()) + ") name '" + name + "'");
		else
			StandInServer.log("login name '" + name + "', password of " + readString(body).length() + " characters");
		out = socket.getOutputStream();
		int answer = revision != StandInServer.REVISION ? 6 : name.trim().isEmpty() ? 3 : 2;
		StandInServer.log("login answer " + answer);
		if (answer != 2) {
			out.write(answer);
			return;
		}
		out.write(new byte[] {2, 0, (byte) (PLAYER_INDEX >> 8), (byte) PLAYER_INDEX});
		Isaac inCipher = new Isaac(seeds);
		int[] serverSeeds = new int[4];
		for (int i = 0; i < 4; i++)
			serverSeeds[i] = seeds[i] + 50;
		outCipher = new Isaac(serverSeeds);
		send(REGION, -1, new Buf(4).writeShort(HOME_X >> 3).writeShort(HOME_Y >> 3));
		send(ROOT_INTERFACE, 0, new Buf(2).writeShort(PlaceholderInterfaces.ROOT));
		Thread ticker = new Thread(() -> {
			try {
				for (;;) {
					send(PLAYER_UPDATE, -2, world.playerUpdate());
					send(NPC_UPDATE, -2, world.npcUpdate());
					Thread.sleep(600);
				}
			} catch (Exception stop) {
				/* the connection is gone */
			}
		}, "stand-in tick");
		ticker.setDaemon(true);
		ticker.start();
		StandInWorld.OPEN.add(world);
		OPEN.add(this);
		try {
			for (;;)
				readPacket(in, inCipher);
		} finally {
			StandInWorld.OPEN.remove(world);
			OPEN.remove(this);
			ticker.interrupt();
		}
	}

	/** A control of StandInControls on this connection's world: "projectile" (sent at once), "spot" (at height, "" for 0) or "forcemove". */
	void control(String name, String height) throws IOException {
		Buf projectile = name.equals("projectile") ? world.projectile() : null;
		if (projectile != null)
			send(PROJECTILE, -2, projectile);
		else if (name.equals("spot"))
			world.spot(height.isEmpty() ? 0 : Integer.parseInt(height));
		else if (name.equals("forcemove"))
			world.forceMove();
	}

	private static String readString(DataInputStream in) throws IOException {
		Buf text = new Buf(16);
		for (int b; (b = in.readUnsignedByte()) != 0;)
			text.writeByte(b);
		return new String(text.data, 0, text.position, Buf.CHARSET);
	}

	private void readPacket(DataInputStream in, Isaac cipher) throws IOException {
		int opcode = in.readUnsignedByte() - cipher.next() & 0xff;
		if (opcode >= 128)
			opcode = (opcode - 128 << 8) + (in.readUnsignedByte() - cipher.next() & 0xff);
		int size = opcode < PACKET_SIZES.length ? PACKET_SIZES[opcode] : Integer.MIN_VALUE;
		if (size == Integer.MIN_VALUE) {
			// without its size the rest cannot be split into packets: log what has come and go on
			byte[] rest = new byte[in.available()];
			in.readFully(rest);
			StandInServer.log("packet " + opcode + " (unknown size), then " + hex(rest));
			return;
		}
		if (size == -1)
			size = in.readUnsignedByte();
		else if (size == -2)
			size = in.readUnsignedShort();
		byte[] payload = new byte[size];
		in.readFully(payload);
		String line = "packet " + opcode + (opcode == 20 ? " keep-alive" : " (" + size + " bytes) " + hex(payload));
		// the same packet again (e.g. the one sent every tick) is counted, not logged
		if (line.equals(lastLine)) {
			repeats++;
		} else {
			if (repeats > 0)
				StandInServer.log("(" + lastLine + ": " + repeats + " more)");
			StandInServer.log(lastLine = line);
			repeats = 0;
		}
		if (opcode == StandInWorld.WALK)
			world.walk(payload);
		if (opcode == CHAT && size > 0)
			chat(payload);
		if (opcode == COMMAND && size > 1)
			StandInServer.log("command '" + new String(payload, 1, size - 2, Buf.CHARSET) + "'");
	}

	/** Logs the chat and has the player say it; the placeholder cache's table codes each byte as itself. */
	private void chat(byte[] payload) {
		int length = payload[0] & 0xff;
		int start = 1;
		if (length >= 128) {
			length = (length << 8 | payload[1] & 0xff) - 32768;
			start = 2;
		}
		String text = new String(payload, start, Math.min(length, payload.length - start), Buf.CHARSET);
		StandInServer.log("public chat '" + text + "'");
		world.say(text);
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < bytes.length && i < 32; i++)
			text.append(String.format("%02x", bytes[i]));
		return bytes.length > 32 ? text + "..." : text.toString();
	}

	/** Sends a packet: ciphered opcode, its size (byte for -1, short for -2, none for a fixed size), the payload. */
	synchronized void send(int opcode, int sizeType, Buf payload) throws IOException {
		Buf packet = new Buf(payload.position + 3).writeByte(opcode + outCipher.next());
		if (sizeType == -1)
			packet.writeByte(payload.position);
		else if (sizeType == -2)
			packet.writeShort(payload.position);
		out.write(packet.writeBytes(payload.data, 0, payload.position).toArray());
		out.flush();
	}
}
