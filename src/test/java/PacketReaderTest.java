import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** ConnectionManager.readPackets on a connection the test feeds: sizes from CacheBaseSub3's table, player updates decoded. */
class PacketReaderTest {
	/** A connection whose bytes arrive as the test adds them. */
	static final class FedConnection extends OpcodeTable65 {
		final ByteArrayOutputStream arrived = new ByteArrayOutputStream();
		int read;

		void write(int guard, int offset, int length, byte[] data) {
		}

		void read(byte guard, int offset, int length, byte[] dest) {
			// Bytes are handed out in the order they were written, starting at the read offset.
			System.arraycopy(arrived.toByteArray(), read, dest, offset, length);
			read += length;
		}

		int available(int guard) {
			return arrived.size() - read;
		}

		void flush(int guard) {
		}

		void close(int guard) {
		}

		void checkError(int guard) {
		}
	}

	private final int[] seeds = { 11, 22, 33, 44 };
	private FedConnection connection;
	private PacketStreamBuffer server;

	@BeforeEach
	void connect() {
		connection = new FedConnection();
		// The connection is static; clearing it keeps one test's bytes from reaching the next.
		AudioHandler.connection = null;
		java.util.Arrays.fill(Players.players, null);
		InScreenPlayers.inScreenCount = 0;
		OutScreenPlayers.outScreenCount = 0;
		// The client buffer and the fake server share seeds, so their opcode keys line up.
		NetworkState.buffer.initCipher(seeds, (byte) 33);
		server = new PacketStreamBuffer(5000);
		server.initCipher(seeds, (byte) 33);
		ConnectionManager.resetReader(0);
		ClientState.gameState = 10;
	}

	@AfterEach
	void disconnect() {
		AudioHandler.connection = null;
		ConnectionManager.resetReader(0);
	}

	/** Sends a ciphered opcode and the given raw bytes, as the server would. */
	private void send(int opcode, int... bytes) {
		server.position = 0;
		// Only the opcode is enciphered; the body bytes that follow go out as written.
		server.writeOpcode(0, opcode);
		connection.arrived.write(server.buffer, 0, server.position);
		for (int value : bytes)
			connection.arrived.write(value);
	}

	/** Packs {bit count, value} pairs high bit first, as the bit reader reads them. */
	private static int[] bits(int... pairs) {
		java.util.BitSet set = new java.util.BitSet();
		int at = 0;
		for (int pair = 0; pair < pairs.length; pair += 2)
			for (int bit = pairs[pair] - 1; bit >= 0; bit--)
				set.set(at++, (pairs[pair + 1] >> bit & 1) != 0);
		int[] bytes = new int[(at + 7) / 8];
		for (int bit = 0; bit < at; bit++)
			if (set.get(bit))
				bytes[bit >> 3] |= 0x80 >> (bit & 7);
		return bytes;
	}

	@Test
	void theTableSizesFrameEachPacketAndThePlayerUpdateAddsTheLocalPlayer() {
		IncomingPacket[] table = CacheBaseSub3.getIncomingPackets(true);
		assertEquals(10, table[13].size);
		assertEquals(0, table[19].size);
		// A size of -2 means a two-byte length comes first, sent here as 0 then the count.
		assertEquals(-2, table[73].size);
		AudioHandler.connection = connection;
		// Nine of the ten body bytes: the opcode is read, and the body waits for the tenth.
		send(13, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		ConnectionManager.readPackets();
		assertEquals(9, connection.available(0), "a fixed-size packet waits for all its bytes");
		connection.arrived.write(10);
		send(19);
		send(73, 0, 0); // the first player update: nobody in view, every slot listed as out of view
		// The slot ActorBase keeps when a player leaves the view: region 50,50, no animation.
		PlayerSlot slot = TileRenderTarget.playerSlots[1] = new PlayerSlot();
		slot.locationHash = 50 << 14 | 50;
		slot.slotTier = -1;
		MapBaseX.baseX = 3136;
		MapBaseY.baseY = 3136;
		int[] update = bits(1, 1, 2, 0, 1, 0, 6, 10, 6, 12, 1, 0, 1, 0, 2, 3, 11, 2045);
		send(73, 0, update.length);
		for (int value : update)
			connection.arrived.write(value);
		ConnectionManager.readPackets();
		assertEquals(0, connection.available(0));
		assertEquals(10, ClientState.gameState);
		Player player = Players.players[1];
		assertEquals(1, player.index);
		// 50 * 64 + 10 - 3136 = 74; likewise 50 * 64 + 12 - 3136 = 76 for y.
		assertEquals(74, player.posX[0]); // region 50 * 64 + 10 - base 3136
		assertEquals(76, player.posY[0]);
		// The kept slot is cleared once the player it describes is back in view.
		assertNull(PlayerSlotStore.slots[1]);
		assertEquals(1, InScreenPlayers.inScreenCount);
		assertEquals(2046, OutScreenPlayers.outScreenCount);

		// An update whose bits do not end where the packet does is refused.
		send(73, 0, 1, 0x00);
		assertThrows(RuntimeException.class, ConnectionManager::readPackets);
	}
}
