/**
 * A quick-chat menu read by ArchiveCache: its text and the submenus and phrases it offers, each
 * with its shortcut key. Opcodes: 1 text, 2 submenus, 3 phrases (count, then id and key each), 0 end.
 */
final class ArchiveEntry {
	String text;
	int[] submenuIds;
	char[] submenuKeys;
	int[] phraseIds;
	char[] phraseKeys;
	/** Read from the secondary archive (ids 32768 and up); its submenus are there too. */
	boolean extended;

	final void decode(StreamBuffer buffer, int guard) {
		for (;;) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0)
				return;
			if (opcode == 1) {
				text = buffer.readString();
			} else if (opcode == 2 || opcode == 3) {
				// Counts are one byte, so a list holds at most 255 entries. A repeated opcode 2 or
				// 3 replaces the earlier list.
				int count = buffer.readUnsignedByte();
				int[] ids = new int[count];
				char[] keys = new char[count];
				for (int i = 0; i < count; i++) {
					ids[i] = buffer.readUnsignedShort();
					// Each key is a single byte widened to a char.
					keys[i] = (char) buffer.readUnsignedByte();
				}
				if (opcode == 2) {
					submenuIds = ids;
					submenuKeys = keys;
				} else {
					phraseIds = ids;
					phraseKeys = keys;
				}
			}
		}
	}

	/** Marks the menu as one of the secondary archive, so its submenu ids point there (32768 and up). */
	final void markExtended(int guard) {
		extended = true;
		if (submenuIds != null)
			for (int i = 0; i < submenuIds.length; i++)
				submenuIds[i] |= 0x8000;
	}
}
