/**
 * Hands out a buffer per index from slotCount preallocated buffers, each made of three int arrays
 * of the same size. When capacity equals slotCount, every index keeps its own buffer. Otherwise
 * slots maps an index to a borrowed ImageSlot, and pool orders the slots so that the one at its
 * head can be taken over. The changed flag tells the caller whether the returned buffer may still
 * hold another index's data. After release drops every array, the cache can no longer be used.
 */
final class ImageCache {
	static CacheEntry teamMode = new CacheEntry("team", 2);
	static int releaseCount;
	private int slotCount;
	static int clearCount = 0;
	private int capacity;
	private ImageSlot[] slots;
	static long[][][] locIndexGrid;
	private BufferPool pool;
	private int lastSlot = -1;
	static int imageCount;
	private int[][][] images;
	static int clearStaticCount;
	private int usedSlots = 0;
	static int slotCallCount;
	static GameStateChanger gameStateChanger = new GameStateChanger();
	static CacheEntry cacheEntry = new CacheEntry("Runescape", 0);
	/** The gzip unpacker of the cache containers (PerlinNoiseTextureOperation.decompress). */
	static Decompressor sharedDecompressor = new Decompressor();
	boolean changed;

	public static void clearStatics(boolean bl) {
		if (!bl)
			clearStatics(true);
		cacheEntry = null;
		gameStateChanger = null;
		locIndexGrid = null;
	}

	/**
	 * Allowed only when each index owns its buffer. Marking every slot with the pinned marker
	 * makes later getSlotImage calls report no change.
	 */
	final int[][][] getImageArrays(byte b) {
		imageCount++;
		if (capacity != slotCount)
			throw new RuntimeException("Can only retrieve a full image cache");
		for (int i = 0; i < slotCount; i++)
			slots[i] = ImageSlots.pinnedSlot;
		if (b != 33)
			clearCaches(67);
		return images;
	}

	static final void clearCaches(int i) {
		synchronized (PrimaryCacheHolder.cache) {
			PrimaryCacheHolder.cache.clear(false);
			if (i != -11885)
				clearStatics(false);
		}
		clearStaticCount++;
		synchronized (SecondaryCacheHolder.cache) {
			SecondaryCacheHolder.cache.clear(false);
		}
	}

	final int[][] getSlotImage(boolean useCache, int index) {
		slotCallCount++;
		if (!useCache)
			return null;
		if (capacity != slotCount) {
			// With a single buffer, all indices share it, and changed is true only when the index
			// differs from the one in the previous call.
			if (slotCount == 1) {
				changed = lastSlot != index;
				lastSlot = index;
				return images[0];
			}
			ImageSlot image = slots[index];
			if (image == null) {
				changed = true;
				// Example with slotCount 2 and capacity 5: indices 3 and 4 take buffers 0 and 1.
				// Index 0 then takes the buffer of the slot at the pool's head, and that slot's
				// index entry is cleared, so its next request reports changed.
				if (usedSlots < slotCount) {
					image = new ImageSlot(index, usedSlots);
					usedSlots++;
				} else {
					// reuse the image of the least recently used slot
					ImageSlot temp = ((ImageSlot) pool
							.first(99));
					image = (new ImageSlot(index, temp.imageIndex));
					slots[temp.slotIndex] = null;
					temp.unlink(30604);
				}
				slots[index] = image;
			} else
				changed = false;
			pool.addLast(image, 31316);
			return images[image.imageIndex];
		}
		// In full mode, changed is true only on an index's first request.
		changed = slots[index] == null;
		slots[index] = ImageSlots.pinnedSlot;
		return images[index];
	}

	final void release(int i) {
		releaseCount++;
		if (i != -9195)
			clearStatics(false);
		for (int slot = 0; slot < slotCount; slot++) {
			images[slot][0] = null;
			images[slot][1] = null;
			images[slot][2] = null;
			images[slot] = null;
		}
		slots = null;
		images = null;
		pool.clear(-1);
		pool = null;
	}

	ImageCache(int slotCount, int capacity, int size) {
		pool = new BufferPool();
		changed = false;
		this.slotCount = slotCount;
		this.capacity = capacity;
		images = new int[this.slotCount][3][size];
		slots = new ImageSlot[this.capacity];
	}
}
