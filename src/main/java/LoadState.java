final class LoadState {
	static boolean loading;
	/** The game cycle of the frame being drawn (the redrawStamp of the components drawn in it). */
	static int lastCounter;
	static int spriteFileId;
	static LaunchConfig enumStringConfig;

	/** Whether code is a defined windows-1252 character (0x81, 0x8d, 0x8f, 0x90 and 0x9d are not). */
	static final boolean isAllowed(boolean flag, byte code) {
		// The mask turns negative bytes (0x80 to 0xff) into codes 128 to 255 before the checks.
		int c = code & 0xff;
		// Code 0 is rejected as well.
		if (c == 0) return false;
		return c != 0x81 && c != 0x8d && c != 0x8f && c != 0x90 && c != 0x9d;
	}

	/**
	 * Whether a right-click entry of this action type acts on a ground item (its key is the item
	 * id). No caller adds such entries; the range is chosen like the NPC options
	 * (SpellTargets: base 10, five options) at base 30, clear of every type in use
	 * (4/5/22/48/1009 interface, 8/16/17/44/45/1006/1012 loc, 10-14 NPC, 20/50 player, 58).
	 */
	static final int ITEM_OPTION_BASE = 30;

	static boolean isInteractive(int typeCode, int unused) {
		// Types 30 to 34 count; 35 is the first outside the range.
		return typeCode >= ITEM_OPTION_BASE && typeCode < ITEM_OPTION_BASE + 5;
	}
}
