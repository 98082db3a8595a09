/**
 * Keeps a BufferPool per node and, as static helpers, returns pooled entries to a capped free
 * list, runs cache flushes and palette rebuilds, and fills rectangles with a clip test. The clip
 * bounds that drawClippedRect tests are the statics written by EntityNode.setClipBounds. Each
 * helper bumps its own call counter.
 */
final class BufferPoolNode extends LinkedNode {
	static OpcodeCache opcodeCache;
	BufferPool bufferPool = new BufferPool();
	static SceneRenderer[] renderers;
	static int drawCount;
	static LayerLookup layerLookup;
	static int cacheCount;
	static int rectCount;
	static int flushCount;

	// Returns the entry to the free list, which holds at most 20 entries.
	static final void queueSubEntry(byte mode, PooledEntry sub) {
		// The entity is cleared before the size check, so an entry past the cap is also detached.
		sub.entity = null;
		cacheCount++;
		if (mode != -75)
			queueSubEntry((byte) 43, null);
		if (EntryPoolStats.freeCount < 20) {
			EntryPool.freeList.addLast(sub, 31316);
			EntryPoolStats.freeCount++;
		}
	}

	static final void flushPending(boolean flushAll, int seed, boolean resetCounter) {
		// Cache indexes are flushed before any palette rebuild.
		if (resetCounter) {
			FlushStats.counter4++;
			CacheIndexes.flush(120);
		}
		flushCount++;
		int check = 31 % ((seed - -17) / 62);
		if (flushAll) {
			PaletteStats.rebuildCount++;
			ColourState.buildPalette(-120);
		}
	}

	public BufferPoolNode() {}

	public static void releaseStatics(boolean keep) {
		opcodeCache = null;
		renderers = null;
		if (!keep)
			drawClippedRect(78, 75, -1, 17, -123, -66, -32, 89);
		layerLookup = null;
	}

	// Draws directly when the rectangle lies inside the clip bounds, otherwise through the clipping path.
	static final void drawClippedRect(int x1, int key, int y1, int colour, int opacity, int y2, int thickness, int x2) {
		if (key != -22726)
			releaseStatics(false);
		// The fast path needs all four edges inside the bounds: x1 at or right of clipMinX, x2 at
		// or left of maxX, y1 at or below minPlane, and y2 at or above maxY.
		if (OutgoingPacket.clipMinX <= x1 && x2 <= ClipBounds.maxX && ClipOrigin.minPlane <= y1 && ClipExtent.maxY >= y2)
			SoftwareRenderer.fillRect(-31998, y1, colour, y2, thickness, opacity, x2, x1);
		else
			RectClipper.fillClipped(thickness, y2, x2, x1, y1, colour, -257, opacity);
		rectCount++;
	}
}
