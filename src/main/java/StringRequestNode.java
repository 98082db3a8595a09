/**
 * Carries a text value and a pending id, both volatile so that a write from one thread is seen by
 * another. The static helpers decode base-37 names, zero every tile flag and reset the flag marker
 * coordinates.
 */
final class StringRequestNode extends LinkedNode {
	static int initCount;

	static int decodeCount;

	static OpcodeCache opcodeCache;

	static int clearCount;

	volatile String text;

	volatile int pendingId = -1;

	public static void clearViaRoutes(int i) {
		RouteFinder.via = null;
		if (i > 89)
			opcodeCache = null;
	}

	static final String base37ToString(long l, int mode) {
		decodeCount++;
		if (l <= 0L || l >= 6582952005840035281L) return null;
		if (mode <= 38) RouteFinder.via = null;
		// Multiples of 37 would end in the zero digit and are rejected. Digits come out lowest
		// first and are then reversed: 40 yields alphabet[1] followed by alphabet[3].
		if (l % 37L == 0L) return null;
		int length = 0;
		long remaining = l;
		while (remaining != 0L) {
			remaining /= 37L;
			length++;
		}
		StringBuffer buffer = new StringBuffer(length);
		while (l != 0L) {
			long previous = l;
			l /= 37L;
			buffer.append(Base37.alphabet[(int) (-(37L * l) + previous)]);
		}
		return buffer.reverse().toString();
	}

	static final void clearRegionFlags(int i) {
		for (int plane = 0; plane < TileSettings.tileFlags.length; plane++) {
			// Sizes come from plane 0, so every plane is taken to share its dimensions.
			for (int x = 0; TileSettings.tileFlags[0].length > x; x++) {
				for (int y = 0; y < TileSettings.tileFlags[0][0].length; y++)
					TileSettings.tileFlags[plane][x][y] = (byte) 0;
			}
		}
		clearCount++;
		if (i != -5250)
			RouteFinder.via = null;
	}

	static final void resetFlags(int i) {
		initCount++;
		MarkerState.flagY = -1;
		if (i <= 26)
			base37ToString(80L, -106);
		HashTable.flagX = -1;
		FrameTimer.flagCycle = 0;
	}

	StringRequestNode(String string) {
		text = string;
	}
}
