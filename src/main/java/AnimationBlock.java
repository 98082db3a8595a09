final class AnimationBlock {
	/**
	 * The 0x4000 block: for each entry, slot flags[k] (0..11) of the actor plays animation ids[k]
	 * after values[k] cycles; -1 clears the slot.
	 */
	static final void apply(Mobile actor, int[] ids, int[] flags, int[] values, int check) {
		for (int k = 0; k < ids.length; k++) {
			int slot = flags[k];
			// Slots outside the actor's table are skipped silently, and so are the other entries.
			if (slot < 0 || slot >= actor.slotEntries.length) {
				continue;
			}
			if (ids[k] == -1) {
				actor.slotEntries[slot] = null;
				continue;
			}
			// A new entry on every play restarts the slot. Fields other than the id and the delay
			// start at their reset values.
			ConfigKeyTableD entry = new ConfigKeyTableD();
			entry.sizeY = ids[k];
			entry.tileDelta = values[k];
			entry.originY = 0;
			entry.flagValue = 0;
			entry.sizeX = 0;
			entry.originX = 1;
			actor.slotEntries[slot] = entry;
		}
	}
}
