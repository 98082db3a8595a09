/**
 * Reads the update blocks that follow the player movement part of the player update: for each
 * player the movement queued (PlayerUpdateQueue.updateIndexes), a mask of one to three bytes (bit
 * 0x1 says a second byte follows, bit 0x800 a third), then the blocks the mask names.
 */
final class UpdateBlockProcessor {
	static final void processUpdateBlock(PacketStreamBuffer buffer, int unused) {
		for (int slot = 0; slot < PreferencesHolder.updateCount; slot++) {
			// The buffer must hold a mask for each of the updateCount slots, read in updateIndexes
			// order.
			int index = PlayerUpdateQueue.updateIndexes[slot];
			Player player = Players.players[index];
			int mask = buffer.readUnsignedByte();
			if ((mask & 0x1) != 0)
				mask |= buffer.readUnsignedByte() << 8;
			// 0x800 lies in the second byte, so a third byte can follow only when a second byte
			// was read.
			if ((mask & 0x800) != 0)
				mask |= buffer.readUnsignedByte() << 16;
			Projectile.appendUpdateBlock(player, index, mask, 30373, buffer);
		}
	}
}
