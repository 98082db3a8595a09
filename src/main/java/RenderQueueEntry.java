/**
 * Queue node whose circle segments and render target together decide hit tests. It also carries
 * static helpers: an in-place quicksort of long keys with parallel int values, and queuing of
 * cached entries.
 */
final class RenderQueueEntry extends LinkableNode {
	static int testCount = 0;
	int regionIndex;
	static int drawCount = 0;
	static int sortCount = 0;
	static ScriptOwner owner = new ScriptOwner("", 13);
	RenderTarget renderTarget;
	CircleSegment[] segments;
	static int[] bitMasks = { 1, 2, 4, 8 };
	int vertexCount;
	int edgeCount;

	public static void clearStatics(int i) {
		if (i > -86)
			owner = null;
		owner = null;
		bitMasks = null;
	}

	static boolean either(boolean alpha, boolean control) {
		return (alpha | control);
	}

	final boolean containsPoint(DisplayTarget target, int y, int x, int seed) {
		int b2 = -68 % ((seed + 80) / 43);
		testCount++;
		// With no segments there is no hit; otherwise the first segment that holds the point and
		// passes the target's region check wins. isInside receives x before y.
		if (segments != null)
			for (int i = 0; (segments.length) > i; i++) {
				CircleSegment circleSegment = segments[i];
				if (circleSegment.isInside(x, y) && renderTarget.checkRegion(x, y, 119, (target)))
					return true;
			}
		return false;
	}

	static final void sortByKey(int marker, long[] keys, int[] values, int hi, int lo) {
		if (hi > lo) {
			int i = lo;
			int j = (lo + hi) / 2;
			long tempKey = keys[j];
			keys[j] = keys[hi];
			keys[hi] = tempKey;
			int tempValue = values[j];
			values[j] = values[hi];
			values[hi] = tempValue;
			// The pivot sits at hi. A key equal to the pivot goes left only at odd k, which
			// spreads duplicates over both sides. Long.MAX_VALUE skips this rule because adding 1
			// to it would overflow.
			int tieBreak = tempKey != Long.MAX_VALUE ? 1 : 0;
			for (int k = lo; k < hi; k++) {
				if (tempKey + (k & tieBreak) > keys[k]) {
					long tempKey2 = keys[k];
					keys[k] = keys[i];
					keys[i] = tempKey2;
					int tempValue2 = values[k];
					values[k] = values[i];
					values[i++] = tempValue2;
				}
			}
			keys[hi] = keys[i];
			keys[i] = tempKey;
			values[hi] = values[i];
			values[i] = tempValue;
			// Both bounds are inclusive, and hi comes before lo in the argument list.
			sortByKey(13, keys, values, i - 1, lo);
			sortByKey(13, keys, values, hi, i + 1);
		}
		if (marker != 13)
			sortByKey(61, null, null, 108, 57);
		sortCount++;
	}

	static final void notifyPlayer(int disabled, int hash) {
		if (disabled > 26) {
			drawCount++;
			CubeTexture.getCachedEntry(1248116640, hash, 2).queue(10);
		}
	}
}
