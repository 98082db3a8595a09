/**
 * The npc update (incoming OpcodeHolder36.incomingOpcode). The tree holds no npc update decoder,
 * only what it calls (Npc.teleportTo, Npc.walkStep, the npc table and lists), so the layout is
 * CHOSEN after the player update's bit part, with walkStep's directions (0 = +y, clockwise):
 * 8 bits the count of npcs listed by the last update (NpcList.npcIndexes; the rest are removed),
 * for each 1 bit changed, then 2 bits: 0 stays, 1 walks (3 bits direction), 2 runs (two
 * directions), 3 is removed; then the npcs added, until index 32767: 15 bits index, 14 bits
 * definition id, 5 + 5 bits tile offset from the local player (signed). No update blocks follow
 * (the tree has no npc mask decoder).
 */
final class NpcUpdate {
	static final void read(PacketStreamBuffer in) {
		in.initBitAccess();
		int listed = in.readBits(8);
		int count = NpcList.npcsInScreenCount;
		// The list is rebuilt in place: the write slot never passes i, so unread indexes are never
		// overwritten.
		NpcList.npcsInScreenCount = 0;
		for (int i = 0; i < count; i++) {
			int index = NpcList.npcIndexes[i];
			NpcNode node = (NpcNode) NpcStore.npcTable.get(0, index);
			// Npcs past the listed count read no bits and are removed.
			int type = i >= listed ? 3 : in.readBits(1) == 0 ? 0 : in.readBits(2);
			if (type == 3) {
				node.unlink(30604);
				continue;
			}
			// Type 1 reads one direction and type 2 reads two. A stay reads none.
			for (int step = 0; step < type; step++)
				node.npc.walkStep(in.readBits(3), type, (byte) -100);
			NpcList.npcIndexes[NpcList.npcsInScreenCount++] = index;
		}
		// 32767 is the end marker, so it is never a real index.
		for (int index; (index = in.readBits(15)) != 32767;) {
			Npc npc = new Npc();
			npc.index = index;
			npc.setDefinition(IncomingPacket.objectLoader.getDefinition((byte) 0, in.readBits(14)), -30929);
			// Sign-extends 5 bits to -16..15, so 31 gives -1 and 16 gives -16.
			int dx = in.readBits(5) << 27 >> 27;
			int dy = in.readBits(5) << 27 >> 27;
			Player self = GameWorld.myPlayer;
			npc.teleportTo(self.z, self.posY[0] + dy, self.posX[0] + dx, (byte) 107, true, npc.getScale(-25747));
			NpcStore.npcTable.put(index, 0, new NpcNode(npc));
			NpcList.npcIndexes[NpcList.npcsInScreenCount++] = index;
		}
		in.finishBitAccess();
		SharedTables.activeCount = NpcStore.toArray(CameraState.entities);
	}
}
