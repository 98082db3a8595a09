/**
 * Grid helpers: isWallBlocked scans a byte grid in steps of size for any zero cell, and
 * matchesMask tests flag bits. Static fields hold route definitions and a small int array.
 */
final class GridCollision {
	static LocRouteDef[] locRouteDefs;
	static int collisionCallCount;
	static int[] intArray;
	static int boolCheckCount;
	
	// Walks the cells of the area in steps of size and reports whether any of them is zero.
	static final boolean isWallBlocked(int x, int stride, int xEnd, int index, int yEnd, byte[] bytes, int size) {
		collisionCallCount++;
		int remainder = x % size;
		int padding;
		if (remainder != 0)
			padding = -remainder + size;
		else
			padding = 0;
		int rowStart = -((yEnd - (-size + xEnd)) / size);
		// Both counters run from a negative count up to 0. The column count is x divided by size,
		// rounded up: x 10 and size 4 give 3 steps.
		int colStart = -((-1 + (size + x)) / size);
		for (int row = rowStart; row < 0; row++) {
			for (int col = colStart; col < 0; col++) {
				if (bytes[index] == 0)
					return true;
				index += size;
			}
			int rowIndex = index - padding;
			if (bytes[rowIndex - 1] == 0)
				return true;
			index = rowIndex + stride;
		}
		return false;
	}

	static final boolean matchesMask(int unused, int flags, boolean check) {
		boolCheckCount++;
		if (!check)
			return true;
		// With check set, a bit of 0x18 passes, as do bits 0x20 and 0x200 together (0x220 is 544).
		return (0x18 & flags) != 0 | (0x220 & flags) == 544;
	}

	public static void clearStatics(byte marker) {
		intArray = null;
		if (marker != -70)
			intArray = null;
		locRouteDefs = null;
	}

	static {
		intArray = new int[3];
		locRouteDefs = new LocRouteDef[14];
	}
}
