/**
 * Pairs a global rectangle (minX..maxX, minY..maxY) with a local rectangle on a numbered level,
 * and converts points between them using the offset between their min corners. toLocal and
 * toGlobal undo each other for x and y. contains, containsLocal and containsOnLevel test points
 * with inclusive edges. Static helpers add a 64-bit string hash, a redraw flagger, and
 * restoreState, which resets the selection and logs in from a launch session token when one is
 * set.
 */
final class Bounds extends LinkedNode {
	int minX;

	int maxX;

	int minY;

	int maxY;

	private int localMinX;

	private int level;

	private int localMaxX;

	private int localMinY;

	private int localMaxY;

	static int[] bounds = new int[4]; // x, top, width, height of the last seeded overlay text (LogicalViewportSize)
	/**
	 * These counters are call tallies: each one is incremented once per call of a single method
	 * here, e.g. hashCount by hashString and offsetCount by toGlobal.
	 */
	static int hashCount;

	static int containsCount;

	static int testCount;

	static int matchCount;

	static int offsetCount;

	static int localCount;

	static int createCount;

	// Tracks number of markLoaded calls
	static int markCount;

	final void toLocal(int x, int y, int[] result, byte guard) {
		// The result is {level, x, y} in local space: with minX 100 and localMinX 10, an x of 105
		// gives 105 + 10 - 100 = 15, and y shifts the same way.
		result[2] = y - (minY + -localMinY);
		localCount++;
		result[1] = x + (localMinX + -minX);
		result[0] = level;
		if (guard != 86) {
			hashString(false, null);
		}
	}

	final boolean containsLocal(int x, boolean preserve, int y) {
		testCount++;
		if (!preserve) {
			minX = -1;
		}
		if ((x < localMinX) || (x > localMaxX)) {
			return false;
		}
		if ((y < localMinY) || (localMaxY < y)) {
			return false;
		}
		return true;
	}

	static int loadCount;

	final void toGlobal(int x, int y, int[] result, boolean reset) {
		if (reset) {
			localMinX = -45;
		}
		result[0] = 0;
		// This inverts toLocal and zeroes the level slot, so a local x of 15 maps back to 15 - 10
		// + 100 = 105.
		result[2] = -localMinY + minY + y;
		offsetCount++;
		result[1] = x + -localMinX + minX;
	}

	static final void markLoaded(InterfaceDefinition definition, int guard) {
		markCount++;
		// Flags the rectangle for redraw only if the definition was drawn in the last frame drawn.
		if (LoadState.lastCounter == definition.redrawStamp) {
			RedrawTracker.dirtyFlags[definition.rectSlot] = true;
		}
		if (guard != 0) {
			restoreState(40);
		}
	}

	final boolean containsOnLevel(int x, int guard, int y, int lvl) {
		matchCount++;
		if (guard != -1368) {
			return true;
		}
		if (lvl != level) {
			return false;
		}
		if ((x < localMinX) || (x > localMaxX)) {
			return false;
		}
		if ((y < localMinY) || (y > localMaxY)) {
			return false;
		}
		return true;
	}

	static boolean fullHash = true;

	static final long hashString(boolean disable, String string) {
		hashCount++;
		int length = string.length();
		long l = 0L;
		if (disable) {
			fullHash = false;
		}
		for (int index = 0; length > index; index++) {
			// Computes l = 31 * l + c in 64 bits, so "ab" gives 97 * 31 + 98 = 3105, and an empty
			// string gives 0.
			l = string.charAt(index) + -l + (l << 5);
		}
		return l;
	}

	final boolean contains(int x, int y, byte guard) {
		containsCount++;
		if (guard > -57) {
			return false;
		}
		if ((x < minX) || (x > maxX)) {
			return false;
		}
		if ((y < minY) || (y > maxY)) {
			return false;
		}
		return true;
	}

	Bounds(int level, int localMinX, int localMinY, int localMaxX, int localMaxY, int minX, int minY, int maxX, int maxY) {
		this.maxY = maxY;
		this.localMaxX = localMaxX;
		this.localMaxY = localMaxY;
		this.localMinX = localMinX;
		this.localMinY = localMinY;
		this.minX = minX;
		this.maxX = maxX;
		this.level = level;
		this.minY = minY;
	}

	static final void restoreState(int guard) {
		createCount++;
		DepthFormatHolder.mode = 1;
		SelectionState.selectedIndex = -1;
		if (guard != 29423) {
			fullHash = true;
		}
		long l = 0L;
		// The token is percent-decoded and then base64-decoded. Its first long is a base-37
		// encoded name sent with the login request, and its second long becomes the session key.
		if (LaunchParameters.sessionToken != null) {
			StreamBuffer buffer = new StreamBuffer(
					Base64Codec.decodeBase64((byte) 8, ThreadedSoftwareTarget.decodePercentEncoding(LaunchParameters.sessionToken, (byte) -119)));
			l = buffer.readLong(guard ^ 0x7285);
			SessionData.sessionKey = buffer.readLong(0x729e ^ guard);
			ConnectionManager.connect(40000, ServerConfig.loginServer.port, ServerConfig.loginServer.host);
			LoginRequest.send(-29424 + guard, StringRequestNode.base37ToString(l, 0x72b5 ^ guard), "", true);
		} else {
			DisplayTarget.setSceneFlag(35, 104);
		}
	}
}
