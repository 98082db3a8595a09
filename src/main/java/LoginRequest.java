/**
 * The login request on the login connection, and its answer.
 *
 * Request (unciphered): opcode 16 (18 for a session-token login), a short size of the rest, the
 * revision (int), four random cipher seeds (ints), the name, then the password (a string) or the
 * session key (a long), then the cache index checksums (CachedFileBuffer.writeConfigIds).
 * Answer: one byte, 2 for accepted followed by the rights (byte) and player index (short); any
 * other byte refuses the login (3: wrong or empty name or password). After an accepted login the
 * client's packets are ciphered with the seeds, the server's with each seed + 50.
 */
final class LoginRequest {
	/** The refusal shown for the last login, or null. */
	static String message;
	/**
	 * Stays -1 until a login is accepted.
	 */
	static int playerIndex = -1;
	private static int[] seeds;

	static final void send(int unused, String name, String password, boolean sessionLogin) {
		// Cleared first so an earlier refusal stops showing while this attempt runs.
		message = null;
		OpcodeTable65 connection = ConnectionManager.connection;
		if (connection == null) {
			refuse("Error connecting to server.");
			return;
		}
		// Fresh seeds for each attempt. poll derives the server's seeds from these, so send must
		// run before poll.
		seeds = new int[4];
		for (int index = 0; index < 4; index++)
			seeds[index] = (int) (Math.random() * 9.9999999E7);
		PacketStreamBuffer out = MapBaseX.outgoing;
		out.position = 0;
		out.writeByte(sessionLogin ? 18 : 16);
		// Placeholder for the size, patched below once the body's length is known.
		out.writeShort(0);
		// The size counts everything after its own two bytes.
		int start = out.position;
		out.writeInt(RevisionHolder.revision);
		for (int index = 0; index < 4; index++)
			out.writeInt(seeds[index]);
		out.writeString(name == null ? "" : name);
		if (sessionLogin)
		{
			// The session key goes high 32 bits first, then low.
			out.writeInt((int) (SessionData.sessionKey >> 32));
			out.writeInt((int) SessionData.sessionKey);
		}
		else
			out.writeString(password == null ? "" : password);
		try {
			CachedFileBuffer.writeConfigIds(true);
			// Measured after the checksums, so they count in the size.
			int size = out.position - start;
			// Big-endian, e.g. a size of 300 writes 0x01 then 0x2C.
			out.buffer[start - 2] = (byte) (size >> 8);
			out.buffer[start - 1] = (byte) size;
			// Sent unciphered; the ciphers are set only once poll sees an accepted answer.
			connection.write(3, 0, out.position, out.buffer);
			// Step 3 means an answer is awaited. The login screen ignores keys and shows
			// "Connecting" meanwhile.
			LoginState.step = 3;
		} catch (Exception failure) {
			refuse("Error connecting to server.");
		}
		// Reset on success and failure alike, so the next packet starts at 0.
		out.position = 0;
	}

	/** Reads the answer once it has arrived; an accepted login enters the game. */
	static final void poll() {
		OpcodeTable65 connection = ConnectionManager.connection;
		try {
			// With no connection nothing is available, and poll returns without refusing.
			int available = connection == null ? 0 : connection.available(0);
			if (available < 0)
				throw new java.io.EOFException(); // closed without an answer
			if (available < 1)
				return;
			// One buffer serves both the status byte and then the rights and index bytes.
			byte[] answer = new byte[3];
			connection.read((byte) 0, 0, 1, answer);
			if (answer[0] != 2) {
				refuse(answer[0] == 3 ? "Invalid username or password." : "Login refused (" + answer[0] + ").");
				return;
			}
			connection.read((byte) 0, 0, 3, answer);
			FaceBuffer.rights = answer[0];
			// Unsigned big-endian, e.g. 0x01, 0x2C gives index 300.
			ClientGlobals.clientPlayerIndex = playerIndex = (answer[1] & 0xff) << 8 | answer[2] & 0xff;
			int[] serverSeeds = new int[4];
			for (int index = 0; index < 4; index++)
				serverSeeds[index] = seeds[index] + 50;
			// Outgoing packets use the client seeds, incoming ones the server's.
			MapBaseX.outgoing.initCipher(seeds, (byte) 33);
			NetworkState.buffer.initCipher(serverSeeds, (byte) 33);
			// a new game connection (e.g. after a reconnect) replaces the old one
			if (AudioHandler.connection != null)
				AudioHandler.connection.close(0);
			AudioHandler.connection = (SocketConnection) connection;
			// The game connection now belongs to AudioHandler, and the login path drops its
			// reference.
			ConnectionManager.connection = null;
			LoginState.step = 0;
			// the session's player lists start empty, as at the first login (its first update lists none)
			InScreenPlayers.inScreenCount = 0;
			OutScreenPlayers.outScreenCount = 0;
			LoginScreen.answered(true);
			// Runs after both player counts are zeroed.
			DoublyLinkedNode.resetGameState(115);
		} catch (java.io.IOException failure) {
			refuse("Error connecting to server.");
		}
	}

	private static void refuse(String text) {
		message = text;
		// Ends the awaited state so the screen takes keys again.
		LoginState.step = 0;
		LoginScreen.answered(false);
		ConnectionManager.close();
		ClientDebugLog.startup("login: " + text);
	}
}
