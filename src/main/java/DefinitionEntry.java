/**
 * Decodes one bit-packed movement update for a player outside the local view. A type read with
 * bitSize bits chooses between spawning a Player from its stored slot, which returns true, and
 * rewriting the slot's location hash, which returns false. The hash can change by a plane shift,
 * by a one-tile step or by a full 18-bit position.
 */
final class DefinitionEntry {

	String label;
	static int callCount = 0;
	int extraValue;

	static final boolean updateOutScreenPlayers(int index, PacketStreamBuffer in, int bitSize) {
		callCount++;
		int delta = in.readBits(bitSize);
		if (delta == 0) {
			// A set bit means another update for this index comes first, so the hash is current
			// before it is read below.
			if (in.readBits(1) != 0)
				updateOutScreenPlayers(index, in, bitSize);
			int x = in.readBits(6);
			int y = in.readBits(6);
			boolean remove = in.readBits(1) == 1;
			if (remove)
				PlayerUpdateQueue.updateIndexes[PreferencesHolder.updateCount++] = index;
			if (Players.players[index] != null)
				throw new RuntimeException("hr:lr");
			PlayerSlot slot = PlayerSlotStore.slots[index];
			Player entity = Players.players[index] = new Player();
			entity.index = index;
			if (MapBaseY.appearenceStream[index] != null)
				entity.readAppearence(79,
						MapBaseY.appearenceStream[index]);
			entity.setFacing(slot.slotType, 0, true);
			entity.thirdAnimationId = slot.slotTier;
			// location hash: plane in bits 28+, region x in bits 14-21, region y in bits 0-7
			int headative = slot.locationHash;
			int mapNew = headative >> 28;
			int currentRegionX = headative >> 14 & 0xff;
			int currentRegionY = headative & 0xff;
			entity.isFlagged = slot.hidden;
			entity.posZ[0] = MovementTypes.moveType[index];
			entity.z = (byte) mapNew;
			// World tile is region * 64 + offset: region x 50 with offset 10 gives 3210, which is
			// made local by subtracting the map base.
			entity.teleport((byte) -90, ((currentRegionX << 6) + x - (MapBaseX.baseX)),
					(((currentRegionY << 6) + y) - MapBaseY.baseY));
			entity.hidden = false;
			PlayerSlotStore.slots[index] = null;
			return true;
		}
		if (delta == 1) {
			int l = in.readBits(2);
			int planeNew = PlayerSlotStore.slots[index].locationHash;
			PlayerSlotStore.slots[index].locationHash = (planeNew & 0xfffffff)
					+ (((planeNew >> 28) + l & 0x3) << 28);
			return false;
		}
		if (delta == 2) {
			int pos = in.readBits(5);
			int plane = pos >> 3;
			// The low 3 bits pick a neighbour: 0 to 2 step to y-1, 3 and 4 to x-1 and x+1, and 5
			// to 7 step to y+1.
			int deltaZ = pos & 0x7;
			int a = PlayerSlotStore.slots[index].locationHash;
			int planeNew = (a >> 28) + plane & 0x3;
			int xOffset = (a & 0x3fd439) >> 14;
			int yOffset = a & 0xff;
			if (deltaZ == 0) {
				xOffset--;
				yOffset--;
			}
			if (deltaZ == 1)
				yOffset--;
			if (deltaZ == 2) {
				xOffset++;
				yOffset--;
			}
			if (deltaZ == 3)
				xOffset--;
			if (deltaZ == 4)
				xOffset++;
			if (deltaZ == 5) {
				xOffset--;
				yOffset++;
			}
			if (deltaZ == 6)
				yOffset++;
			if (deltaZ == 7) {
				xOffset++;
				yOffset++;
			}
			PlayerSlotStore.slots[index].locationHash = (planeNew << 28) + (xOffset << 14)
					+ (yOffset);
			return false;
		}
		int newPos = in.readBits(18);
		// Bits 16-17 hold the plane, bits 8-15 region x and bits 0-7 region y.
		int mapNew = newPos >> 16 << 28;
		int planeNew = (newPos >> 8 & 0xff) << 14;
		int planeOld = newPos & 0xff;
		PlayerSlotStore.slots[index].locationHash = mapNew + planeOld + planeNew;
		return false;
	}
}
