/**
 * Holds a four-entry table of x steps and three static helpers: one queues a cached request entry,
 * one reads an int array element with bounds checks, and one requires two flag tests on the same
 * mask and flags to both pass.
 */
final class DirectionTables {
	static int[] deltaX = {1, 0, -1, 0};

	static final void sendRequest(int code, int cacheIndex) {
		sendRequestCallCount++;
		CubeTexture.getCachedEntry(1248116640, cacheIndex, code).queue(10);
	}

	static final int getArrayValue(int value, int index, int arrayId, boolean flag) {
		getArrayValueCallCount++;
		IntArrayEntry array = GameClientRefresher.getArray(arrayId, flag, 27628);
		if (array == null) {
			return 0;
		}
		// An element is read only when value lies between index and the array's last position;
		// e.g. index 0, value 3 and a 5-long array give values[3], while value 5 or a missing
		// array gives 0.
		if (index <= value && array.values.length > value) {
			return array.values[value];
		}
		return 0;
	}

	public static void releaseStatics(byte check) {
		if (check == -2) {
			deltaX = null;
		}
	}

	static final boolean testBothFlags(int flags, byte check, int mask) {
		testBothFlagsCallCount++;
		if (check != 41) {
			return true;
		}
		// The non-short-circuit & runs both tests every time; any check other than 41 skips them
		// and answers true.
		return TileFlags.test(mask, flags, (byte) 107)
				& ClientRenderSettings.isBit11Set(mask, (byte) -69, flags);
	}

	DirectionTables() {
	}

	static int unusedOffset = 0;
	static int unusedSlot = 0;
	static int sendRequestCallCount = 0;
	static int getArrayValueCallCount = 0;
	static int testBothFlagsCallCount = 0;
}
