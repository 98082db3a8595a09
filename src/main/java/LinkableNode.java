/**
 * Base node of a doubly linked list, chained through next and previous, with unlink splicing a
 * node out. It also carries static helpers for the dirty flag, the viewport globals, texture
 * wrapper creation and counting cached ids.
 */
class LinkableNode {
	LinkableNode next;
	static int flagCount = 0;
	LinkableNode previous;
    static int setCount = 0;
    static int countCallCount = 0;
    static int unlinkCount = 0;
    static int createCount = 0;

    final void unlink(int unreference) {
		if (unreference == 3553) {
			unlinkCount++;
			// A node with no previous is treated as unlinked and left alone; a linked node must
			// also have a non-null next.
			if (previous != null) {
				previous.next = next;
				next.previous = previous;
				previous = null;
				next = null;
			}
		}
	}

	static final void markDirty(byte minimum) {
		if (minimum > 40) {
			flagCount++;
			RenderState.dirty = true;
		}
	}

	static final void setViewport(int x, int width, int y, int seed, int clear) {
		ViewportHolder.viewX = x;
		setCount++;
		ViewportClearHolder.clearCount = clear;
		ViewportCanvas.viewY = y;
		int b2 = 119 % ((width - 53) / 53);
		ViewportSizeHolder.viewWidth = seed;
	}

	static final CachedRenderable createRenderable(int id, boolean unreference, int[] pixels, boolean overCap, int width, GlToolkit cubeMapflag) {
		if (overCap)
			return null;
		createCount++;
		// 3553 and 34037 are the GL_TEXTURE_2D and GL_TEXTURE_RECTANGLE targets
		return !(cubeMapflag).fastPath && (!(SupportChecker.isSupported(width, (byte) -120)) || !(SupportChecker.isSupported(id, (byte) -106)))
		? (!(cubeMapflag).scaled ? new CachedRenderable((cubeMapflag), (width), (id),
				(OpcodeTable47.dimension((byte) -126, width)),
				(OpcodeTable47.dimension((byte) -120, id)), (pixels)) : new CachedRenderable(cubeMapflag, 34037,
								(width), (id), (unreference), (pixels)))
		: (new CachedRenderable(cubeMapflag, 3553, (width), (id), (unreference), (pixels)));
	}

	public LinkableNode() {
	}

	static final int countMatchingEntries(byte unreference, boolean lightPack) {
		countCallCount++;
		if (IdTables.ids == null)
			return 0;
		if (unreference != -6)
			return 6;
		// Without lightPack but with light maps loaded, this returns the upper bound of two per id
		// and skips the cache checks.
		if ((!lightPack && LightLevel.lightMaps != null))
			return (IdTables.ids.length * 2);
		int count = 0;
		for (int i = 0; (IdTables.ids.length) > i; i++) {
			int id = IdTables.ids[i];
			// Each id counts once for every store that has it cached: 3 ids, one cached in both
			// stores and one in a single store, give 3.
			if (ConfigKeyTableG.fileStore.isCached((byte) 124, id))
				count++;
			if (ProcessState.fileStore.isCached((byte) 113, id))
				count++;
		}
		return count;
	}
}
