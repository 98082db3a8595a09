/**
 * Fixed set of 31 instances, ids 0 to 30, each with two ClientBusyState values, a min and max
 * count and an exclusive flag. They are the startup loading stages in order: TYPE_n runs stage
 * n + 1 of ViewportOffsets.updateLoadProgress; firstState is the text while it runs, secondState
 * the text once done, min and max the loading bar percent, exclusive shows the stage's percent.
 * finalStage (id 31) follows them and marks the end of loading.
 */
final class ContainerType {
	// [x][y] of the map, allocated with the map arrays
	static int[][] tileLayer;
	/**
	 * Lower loading-bar percent of the stage; it equals maxCount everywhere except TYPE_7 (12 to
	 * 15) and TYPE_26 (77 to 79), and the values never decrease from id 0 to 31.
	 */
	int minCount;
	/**
	 * Each of these static counters is incremented once per call of the method it is named after.
	 */
	static int getIdCalls;
	int maxCount;
	static int getAllCalls;
	/**
	 * Only the six-argument constructor can set this; the five- and three-argument constructors
	 * always pass false.
	 */
	boolean exclusive;
	static int toStringCalls;
	/**
	 * Equals the instance's index in the array built by getAll, and is read only through getId.
	 */
	private int id;
	ClientBusyState secondState;
	/**
	 * Static initializers run in source order, so every TYPE_n and finalStage exists before any
	 * static method of this class can run.
	 */
	static ContainerType TYPE_0 = new ContainerType(0, ClientBusyState.TYPE_0_FIRST, ClientBusyState.TYPE_0_SECOND, 1, 1);
	ClientBusyState firstState;
	static ContainerType TYPE_1 = new ContainerType(1, ClientBusyState.TYPE_1_STATE, 2);
	static ContainerType TYPE_2 = new ContainerType(2, ClientBusyState.TYPE_2_FIRST, ClientBusyState.TYPE_2_SECOND, 3, 3, true);
	static ContainerType TYPE_3 = new ContainerType(3, ClientBusyState.TYPE_3_STATE, 4);
	static ContainerType TYPE_4 = new ContainerType(4, ClientBusyState.TYPE_4_FIRST, ClientBusyState.TYPE_4_SECOND, 5, 5, true);
	static ContainerType TYPE_5 = new ContainerType(5, ClientBusyState.TYPE_5_STATE, 5);
	static ContainerType TYPE_6 = new ContainerType(6, ClientBusyState.TYPE_6_STATE, 10);
	/**
	 * TYPE_7 reuses TYPE_1_STATE as its first text but has its own second text.
	 */
	static ContainerType TYPE_7 = new ContainerType(7, ClientBusyState.TYPE_1_STATE, ClientBusyState.TYPE_7_SECOND, 12, 15);
	static ContainerType TYPE_8 = new ContainerType(8, ClientBusyState.TYPE_8_FIRST, ClientBusyState.TYPE_8_SECOND, 20, 20, true);
	/**
	 * TYPE_9 shows the same text as TYPE_3 while running and when done.
	 */
	static ContainerType TYPE_9 = new ContainerType(9, ClientBusyState.TYPE_3_STATE, 20);
	static ContainerType TYPE_10 = new ContainerType(10, ClientBusyState.TYPE_10_STATE, 25);
	static ContainerType TYPE_11 = new ContainerType(11, ClientBusyState.TYPE_11_FIRST, ClientBusyState.TYPE_11_SECOND, 30, 30, true);
	static ContainerType TYPE_12 = new ContainerType(12, ClientBusyState.TYPE_12_FIRST, ClientBusyState.TYPE_12_SECOND, 30, 30, true);
	static ContainerType TYPE_13 = new ContainerType(13, ClientBusyState.TYPE_13_FIRST, ClientBusyState.TYPE_13_SECOND, 30, 30, true);
	static ContainerType TYPE_14 = new ContainerType(14, ClientBusyState.TYPE_14_FIRST, ClientBusyState.TYPE_14_SECOND, 30, 30, true);
	static ContainerType TYPE_15 = new ContainerType(15, ClientBusyState.TYPE_15_FIRST, ClientBusyState.TYPE_15_SECOND, 30, 30, true);
	static ContainerType TYPE_16 = new ContainerType(16, ClientBusyState.TYPE_16_FIRST, ClientBusyState.TYPE_16_SECOND, 30, 30, true);
	static ContainerType TYPE_17 = new ContainerType(17, ClientBusyState.TYPE_17_FIRST, ClientBusyState.TYPE_17_SECOND, 30, 30, true);
	static ContainerType TYPE_18 = new ContainerType(18, ClientBusyState.TYPE_18_FIRST, ClientBusyState.TYPE_18_SECOND, 30, 30);
	static ContainerType TYPE_19 = new ContainerType(19, ClientBusyState.TYPE_19_FIRST, ClientBusyState.TYPE_19_SECOND, 45, 45, true);
	static ContainerType TYPE_20 = new ContainerType(20, ClientBusyState.TYPE_20_FIRST, ClientBusyState.TYPE_20_SECOND, 55, 55, true);
	static ContainerType TYPE_21 = new ContainerType(21, ClientBusyState.TYPE_21_FIRST, ClientBusyState.TYPE_21_SECOND, 60, 60, true);
	static ContainerType TYPE_22 = new ContainerType(22, ClientBusyState.TYPE_22_FIRST, ClientBusyState.TYPE_22_SECOND, 65, 65, true);
	static ContainerType TYPE_23 = new ContainerType(23, ClientBusyState.TYPE_23_FIRST, ClientBusyState.TYPE_23_SECOND, 70, 70, true);
	static ContainerType TYPE_24 = new ContainerType(24, ClientBusyState.TYPE_24_FIRST, ClientBusyState.TYPE_24_SECOND, 72, 72, true);
	static ContainerType TYPE_25 = new ContainerType(25, ClientBusyState.TYPE_25_FIRST, ClientBusyState.TYPE_25_SECOND, 75, 75, true);
	static ContainerType TYPE_26 = new ContainerType(26, ClientBusyState.TYPE_26_FIRST, ClientBusyState.TYPE_26_SECOND, 77, 79, true);
	static ContainerType TYPE_27 = new ContainerType(27, ClientBusyState.TYPE_27_STATE, 85);
	static ContainerType TYPE_28 = new ContainerType(28, ClientBusyState.TYPE_28_STATE, 90);
	static ContainerType TYPE_29 = new ContainerType(29, ClientBusyState.TYPE_29_STATE, 95);
	static ContainerType TYPE_30 = new ContainerType(30, ClientBusyState.TYPE_30_STATE, 100);
	/** Follows TYPE_30 in createStages; reaching it hands over to the login state. */
	static ContainerType finalStage = new ContainerType(31, ClientBusyState.TYPE_30_STATE, 100);
	static int[][] lookupTable;
	static MeshSource configCache;
	static float scaleFactor;

	/**
	 * Delegates with exclusive set to false.
	 */
	private ContainerType(int id, ClientBusyState firstState, ClientBusyState secondState, int minCount, int maxCount) {
		this(id, firstState, secondState, minCount, maxCount, false);
	}

	/**
	 * One state serves as both first and second text, and one count as both min and max; for
	 * example TYPE_6 gets 10 and 10.
	 */
	private ContainerType(int id, ClientBusyState state, int count) {
		this(id, state, state, count, count, false);
	}

	/**
	 * Nulls all 31 TYPE_n fields plus lookupTable and configCache, but leaves finalStage,
	 * tileLayer and scaleFactor set. When callGetAll is true, getAll runs after the first batch of
	 * sixteen is cleared, so its discarded array already holds nulls in those slots.
	 */
	public static void clearStatics(boolean callGetAll) {
		TYPE_18 = null;
		TYPE_21 = null;
		TYPE_28 = null;
		TYPE_4 = null;
		TYPE_7 = null;
		TYPE_15 = null;
		TYPE_11 = null;
		TYPE_22 = null;
		TYPE_1 = null;
		lookupTable = null;
		TYPE_17 = null;
		TYPE_0 = null;
		configCache = null;
		TYPE_29 = null;
		TYPE_27 = null;
		TYPE_24 = null;
		TYPE_25 = null;
		TYPE_10 = null;
		if (callGetAll) {
			getAll((byte) 80);
		}

		TYPE_20 = null;
		TYPE_26 = null;
		TYPE_16 = null;
		TYPE_30 = null;
		TYPE_8 = null;
		TYPE_5 = null;
		TYPE_12 = null;
		TYPE_9 = null;
		TYPE_3 = null;
		TYPE_19 = null;
		TYPE_13 = null;
		TYPE_23 = null;
		TYPE_6 = null;
		TYPE_14 = null;
		TYPE_2 = null;
	}

	// Tests the point against every record's sloped bounds; the record type selects the axis the depth is taken along.
	static final boolean isPointOccluded(int x, int y, int z) {
		// Only the first BaseOffset.visibleCount entries of SpriteCache.locations are checked; the
		// first hit returns true, and a count of 0 gives false.
		for (int index = 0; index < BaseOffset.visibleCount; index++) {
			Occluder zone = SpriteCache.locations[index];
			if (zone.orientation == 1) {
				// Orientation 1 takes depth along x toward smaller values; a point at or beyond x1
				// (depth of 0 or less) is never occluded by this record.
				int depth = zone.x1 - x;
				if (depth > 0) {
					// Each slope is 8-bit fixed point added per unit of depth; for example z1 =
					// 100, zSlope1 = 128 and depth = 512 give minZ = 100 + (65536 >> 8) = 356.
					int minZ = zone.z1 + (zone.zSlope1 * depth >> 8);
					int maxZ = zone.z2 + (zone.zSlope2 * depth >> 8);
					int minY = zone.y1 + (zone.ySlope1 * depth >> 8);
					int maxY = zone.y2 + (zone.ySlope2 * depth >> 8);
					// All four bounds are inclusive, so a point exactly on an edge counts as
					// occluded.
					if (z >= minZ && z <= maxZ && y >= minY && y <= maxY) {
						return true;
					}
				}
			} else if (zone.orientation == 2) {
				// Orientation 2 mirrors orientation 1: the point must lie past x1 toward larger x.
				int depth = x - zone.x1;
				if (depth > 0) {
					int minZ = zone.z1 + (zone.zSlope1 * depth >> 8);
					int maxZ = zone.z2 + (zone.zSlope2 * depth >> 8);
					int minY = zone.y1 + (zone.ySlope1 * depth >> 8);
					int maxY = zone.y2 + (zone.ySlope2 * depth >> 8);
					if (z >= minZ && z <= maxZ && y >= minY && y <= maxY) {
						return true;
					}
				}
			} else if (zone.orientation == 3) {
				// Orientations 3 and 4 measure depth along z, toward smaller and larger z
				// respectively, and bound the point on x and y.
				int depth = zone.z1 - z;
				if (depth > 0) {
					int minX = zone.x1 + (zone.xSlope1 * depth >> 8);
					int maxX = zone.x2 + (zone.xSlope2 * depth >> 8);
					int minY = zone.y1 + (zone.ySlope1 * depth >> 8);
					int maxY = zone.y2 + (zone.ySlope2 * depth >> 8);
					if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
						return true;
					}
				}
			} else if (zone.orientation == 4) {
				int depth = z - zone.z1;
				if (depth > 0) {
					int minX = zone.x1 + (zone.xSlope1 * depth >> 8);
					int maxX = zone.x2 + (zone.xSlope2 * depth >> 8);
					int minY = zone.y1 + (zone.ySlope1 * depth >> 8);
					int maxY = zone.y2 + (zone.ySlope2 * depth >> 8);
					if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
						return true;
					}
				}
			} else if (zone.orientation == 5) {
				// Orientation 5 measures depth along y only toward larger values and bounds x and
				// z; records with any other orientation value are skipped.
				int depth = y - zone.y1;
				if (depth > 0) {
					int minX = zone.x1 + (zone.xSlope1 * depth >> 8);
					int maxX = zone.x2 + (zone.xSlope2 * depth >> 8);
					int minZ = zone.z1 + (zone.zSlope1 * depth >> 8);
					int maxZ = zone.z2 + (zone.zSlope2 * depth >> 8);
					if (x >= minX && x <= maxX && z >= minZ && z <= maxZ) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public final String toString() {
		toStringCalls++;
		throw new IllegalStateException();
	}

	final int getId(int guard) {
		// Any value other than -29886 reaches toString and therefore throws before the id is
		// returned.
		if (guard != -29886) {
			this.toString();
		}

		getIdCalls++;
		return this.id;
	}

	/**
	 * Builds a fresh array of the 31 stages in id order, so index equals id. Any guard other than
	 * -108 first nulls TYPE_29, which leaves slot 29 null in this array and in every later one.
	 */
	static final ContainerType[] getAll(byte guard) {
		getAllCalls++;
		if (guard != -108) {
			TYPE_29 = null;
		}

		return new ContainerType[] {TYPE_0, TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5, TYPE_6, TYPE_7, TYPE_8, TYPE_9, TYPE_10, TYPE_11, TYPE_12, TYPE_13, TYPE_14, TYPE_15, TYPE_16, TYPE_17, TYPE_18, TYPE_19, TYPE_20, TYPE_21, TYPE_22, TYPE_23, TYPE_24, TYPE_25, TYPE_26, TYPE_27, TYPE_28, TYPE_29, TYPE_30};
	}

	/** The stage order of the loading screen: getAll followed by finalStage. */
	static final ContainerType[] createStages(byte guard) {
		ContainerType[] all = getAll(guard);
		// With 31 entries from getAll the result has 32, and finalStage lands at index 31,
		// matching its id.
		ContainerType[] stages = new ContainerType[all.length + 1];
		System.arraycopy(all, 0, stages, 0, all.length);
		stages[all.length] = finalStage;
		return stages;
	}

	private ContainerType(int id, ClientBusyState firstState, ClientBusyState secondState, int minCount, int maxCount, boolean exclusive) {
		this.secondState = secondState;
		this.minCount = minCount;
		this.exclusive = exclusive;
		this.maxCount = maxCount;
		this.firstState = firstState;
		this.id = id;
	}
}
