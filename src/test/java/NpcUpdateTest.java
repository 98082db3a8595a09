import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The npc update (NpcUpdate.read) on packets built here: an npc is added beside the local player, walks, and is removed. */
class NpcUpdateTest {
	@AfterEach
	void clear() {
		// The npc table, list count and local player are static, so each test must start empty.
		NpcStore.npcTable.clear(-1);
		NpcList.npcsInScreenCount = 0;
		GameWorld.myPlayer = null;
	}

	/** Packs {bit count, value} pairs high bit first into a packet, as the bit reader reads them. */
	static PacketStreamBuffer bits(int... pairs) {
		// The buffer starts zeroed, so only the set bits need to be ORed in.
		PacketStreamBuffer buffer = new PacketStreamBuffer(64);
		int at = 0;
		for (int pair = 0; pair < pairs.length; pair += 2)
			for (int bit = pairs[pair] - 1; bit >= 0; bit--, at++)
				if ((pairs[pair + 1] >> bit & 1) != 0)
					buffer.buffer[at >> 3] |= 0x80 >> (at & 7);
		buffer.position = 0;
		return buffer;
	}

	@Test
	void anAddedNpcStandsBesideThePlayerWalksAndIsRemoved() {
		IncomingPacket.objectLoader = new ObjectDefinitionLoader(null, 0, true,
				new OpcodeCache(new IndexProvider(9, 1009, null, null, null, false), false, 0), null);
		Player self = new Player();
		self.teleport((byte) -102, 50, 50);
		GameWorld.myPlayer = self;

		// none listed; npc 7 (definition 3) two tiles east and one south of the player
		NpcUpdate.read(bits(8, 0, 15, 7, 14, 3, 5, 2, 5, -1, 15, 32767));
		Npc npc = ((NpcNode) NpcStore.npcTable.get(0, 7)).npc;
		assertEquals(1, NpcList.npcsInScreenCount);
		assertEquals(7, NpcList.npcIndexes[0]);
		assertEquals(52, npc.posX[0]);
		assertEquals(49, npc.posY[0]);
		assertEquals((52 << 9) + 256, npc.worldX);

		// it walks east (walkStep direction 2): the tile is queued, the npc steps toward it each tick
		NpcUpdate.read(bits(8, 1, 1, 1, 2, 1, 3, 2, 15, 32767));
		assertEquals(53, npc.posX[0]);
		assertEquals(1, npc.pathLength);
		npc.stepPath();
		// One tick of walking moves the npc 16 units toward the queued tile.
		assertEquals((52 << 9) + 256 + 16, npc.worldX);

		// not listed any more: removed
		NpcUpdate.read(bits(8, 0, 15, 32767));
		assertEquals(0, NpcList.npcsInScreenCount);
		assertNull(NpcStore.npcTable.get(0, 7));
	}
}
