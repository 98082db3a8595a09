/**
 * Hands out byte arrays, taking one from a size-specific pool when that pool has a free entry and
 * allocating a new array otherwise. Each pool works as a stack: its count is decremented, then the
 * slot is read and cleared so the pool no longer refers to the returned array.
 */
final class BufferPool {
	static CacheHolder2 cacheHolder;
	static int allocationCount;
	static boolean pooling = false;
	static int[] bitMasks = { 1, 2, 4, 8 };
	static float scale;

	static {
		cacheHolder = new CacheHolder2(6, 16);
		scale = 1.0F;
	}

	// Reuses a pooled buffer of the requested size when one is free, otherwise allocates a new one.
	static final synchronized byte[] getBuffer(int size, int sentinel) {
		allocationCount++;
		// ~size equals -size - 1, so this pool serves only when size is -sentinel - 1. For
		// example, sentinel -101 selects size 100.
		if (~size == sentinel && SmallPoolState.unusedCounter > 0) {
			byte[] buf = SmallPoolNode.smallBuffers[--SmallPoolState.unusedCounter];
			SmallPoolNode.smallBuffers[SmallPoolState.unusedCounter] = null;
			return buf;
		}
		if (5000 == size && HeightMapUtil.unusedCounter > 0) {
			byte[] buf = ConfigIndex12.mediumBuffers[--HeightMapUtil.unusedCounter];
			ConfigIndex12.mediumBuffers[HeightMapUtil.unusedCounter] = null;
			return buf;
		}
		if (size == 30000 && LargePoolState.largeCount > 0) {
			byte[] buf = RenderPassFlags.largeBuffers[--LargePoolState.largeCount];
			RenderPassFlags.largeBuffers[LargePoolState.largeCount] = null;
			return buf;
		}
		// Custom pools are searched in poolSizes order, and the first matching size with a free
		// entry wins. A null customBuffers skips them.
		if (ConfigKeyTable.customBuffers != null) {
			for (int index = 0; PoolConfig.poolSizes.length > index; index++) {
				if (size == PoolConfig.poolSizes[index] && BufferPoolCounts.counts[index] > 0) {
					byte[] buf = ConfigKeyTable.customBuffers[index][--BufferPoolCounts.counts[index]];
					ConfigKeyTable.customBuffers[index][BufferPoolCounts.counts[index]] = null;
					return buf;
				}
			}
		}

		return new byte[size];
	}

	public static void clearPools(int mode) {
		if (mode != 0) {
			cacheHolder = null;
		}
		cacheHolder = null;
		bitMasks = null;
	}
}
