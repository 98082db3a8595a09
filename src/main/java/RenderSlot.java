/**
 * Base for a slot bound to an accelerated toolkit, with abstract hooks for readiness, target
 * updates, scene drawing and state. Its static helpers check whether a loc type is supported and
 * clear shared key tables.
 */
abstract class RenderSlot {

	static Object lock;
	static int pendingCount;
	static String label;
	AcceleratedToolkit displayTarget;

	abstract boolean isReady(boolean checked);

	static int[] sharedArray = new int[25];
	/** Luminance noise of the terrain detail texture (128 by 128 by 16), made by NoiseSetup. */
	static byte[] detailData;
	abstract void updateTarget(int value);
	abstract void drawScene(byte mode, AngleConstants angles, int tick);
	abstract void applyState(int index, boolean enabled, int priority);

	abstract void setEnabled(boolean enabled, byte mode);
	abstract void setVisible(boolean visible, int level);


	RenderSlot(AcceleratedToolkit displayTarget) {
		this.displayTarget = displayTarget;
	}

	static int cursor = 0;
	static int[][] buffers = new int[6][];

	static int lookupCount;

	/**
	 * Types 5 to 8 are checked as type 4, and when check equals ~type the type becomes 10, so
	 * check -1 with type 0 checks type 10. The definition's supportsType gives the answer.
	 */
	static final boolean isLocVisible(int id, int type, int check) {
		lookupCount++;
		LocDefinition definition = ClearKeyEvents.definitionCache.loadEntry(id, (byte) 65);
		if (check == ~type) {
			type = 10;
		}
		if (type >= 5 && type <= 8) {
			type = 4;
		}
		return (definition.supportsType(type, (byte) 76));
	}

	static int syncCount;

	/**
	 * Clears the file cache key table and counts the call in syncCount.
	 */
	static final void flushCaches(int dummy) {
		FileCache.keyTable.clear(false);
		if (dummy != 2324) {
			releaseTables(47);
		}
		syncCount++;
	}

	static int resetSyncCount;

	/**
	 * Stores the redraw flags, then clears the filter and resample tables, each
	 * while holding its own lock.
	 * 
	 * @param delayInMs
	 * @param dummy     new redraw flags
	 */
	static final void clearSyncState(byte delayInMs, int dummy) {
		int quotient = -7 / (-delayInMs / 59);
		resetSyncCount++;
		InterfaceRedrawFlags.redrawFlags = dummy;
		// Each table is cleared while holding its own monitor, so the clear cannot interleave with
		// other blocks synchronized on the same table.
		synchronized (FilterStage.table) {
			FilterStage.table.clear(false);
		}
		synchronized (AudioResampler.configKeys) {
			AudioResampler.configKeys.clear(false);
		}
	}

	public static void releaseTables(int dummy) {
		int quotient = -128 / ((8 - dummy) / 39);
		lock = null;
		label = null;
		sharedArray = null;
		buffers = null;
	}
}
