/**
 * The varbit definition loader (archive 22): lookup gives the LogicalViewport (varp index and bit
 * range) of a varbit, decoded once and cached. Shared statics: the visible occluder count, the
 * camera path flag, the terrain side-face table and the per-tile pixel masks.
 */
final class BaseOffset {
	static BaseOffset baseOffsets;
	/** Number of occluders in SpriteCache.locations this frame (ResourceCache2.collectVisible). */
	static int visibleCount;
	/** True on the frame the camera path reaches its end. */
	static boolean pathJustCompleted;
	static int[][] blendedFaceIds = ShapeFaceSides.sideFaces();
	private final OpcodeCache archive;
	private final KeyedCache cache = new KeyedCache(64);

	BaseOffset(CacheEntry context, int language, OpcodeCache archive) {
		this.archive = archive;
	}

	/**
	 * A varbit is decoded once, then served from the cache; an id with no file still gets an empty
	 * definition, which is cached too.
	 */
	final LogicalViewport lookup(int id, boolean check) {
		LogicalViewport varbit;
		synchronized (cache) {
			varbit = (LogicalViewport) cache.get(id, -126);
		}
		if (varbit != null) {
			return varbit;
		}
		byte[] data;
		// The archive lock is separate from the cache lock, so two threads missing the same id may
		// both read and decode it.
		synchronized (archive) {
			data = archive.getFile(ArchiveKeyMath.upperByteOf(29, id), ArchiveFileMath.toUnsignedByte(16383, id));
		}
		varbit = new LogicalViewport();
		// A missing file leaves the definition at its field defaults.
		if (data != null) {
			varbit.readOpcodes(new StreamBuffer(data), (byte) 111);
		}
		synchronized (cache) {
			cache.put(id, true, varbit);
		}
		return varbit;
	}

	/** The pixel mask of a tile (ba.tileShorts), 0 when there is none. */
	static final int readPixelMask(int x, int y) {
		return ba.tileShorts == null ? 0 : ba.tileShorts[x][y];
	}

	/** True when bits share a bit with mask. */
	static final boolean matchesOffsetFlags(int bits, byte guard, int mask) {
		return (bits & mask) != 0;
	}
}
