/*
 * Base for render targets that hold a position, a plane and a flag, with shared static helpers for
 * seeded permutation tables, screen sizing and a config key table. loadPermutation builds a
 * 512-byte table once per seed and keeps it in the permutation cache for later calls.
 * updateScreenSize reads the container or fullscreen dimensions and the stored display mode, then
 * sets the visible screen size and its horizontal offset. Several helpers null keyTable for
 * particular argument values.
 */
import java.util.Random;

abstract class PositionedTarget extends RenderTarget {
	int positionY;
	int positionX;
	static ConfigKeyTableW keyTable = new ConfigKeyTableW();
	static int illegalStateCount;
	boolean flagged;
	static int flushStateCalls;
	static int updateScreenSizeCalls;
	static int isOccludedCalls;
	static int upperByteOfCalls;
	int plane;
	static int rejectInteractionCalls;
	static int loadPermutationCalls;

	@Override
	final boolean isReady(int code) {
		// Always reports not ready. A nonzero code recurses once with 0.
		isOccludedCalls++;
		if (code != 0) {
			isReady(0);
		}
		return false;
	}

	public static void clearCache(int code) {
		// Only the exact code 21918 clears the table.
		if (code == 21918) {
			keyTable = null;
		}
	}

	static final void flushState(int code) {
		// Every code except 30787 clears the table before the cached entry is queued.
		if (code != 30787) {
			keyTable = null;
		}
		flushStateCalls++;
		CubeTexture.getCachedEntry(1248116640, 0, 15).queue(10);
	}

	// Builds a shuffled, mirrored byte permutation for the seed and caches it per seed.
	static final byte[] loadPermutation(int seed, int threshold) {
		loadPermutationCalls++;
		PermutationNode sub = (PermutationNode) NoiseTables.permutationCache.get(-124, seed);
		if (sub == null) {
			byte[] permutation = new byte[512];
			Random random = new Random(seed);
			for (int i = 0; i < 256; i++) {
				permutation[i] = (byte) i;
			}
			// Each pass swaps position 255−i with a slot chosen by RandomUtil.nextBelow under
			// bound 255−i. It also copies the settled value to 511−i, so entry 256+k mirrors entry
			// k for k from 1 to 255.
			for (int i = 0; i < 255; i++) {
				int swapIndex = 255 + -i;
				int index = RandomUtil.nextBelow((byte) 113, swapIndex, random);
				byte temp = permutation[index];
				permutation[index] = permutation[swapIndex];
				permutation[511 + -i] = temp;
				permutation[swapIndex] = temp;
			}
			// The loop never settles index 0, so its mirror at 256 is filled afterwards to
			// complete the doubled table.
			permutation[256] = permutation[0];
			sub = new PermutationNode(permutation);
			NoiseTables.permutationCache.put(seed, 111, sub);
		}
		if (threshold < 35) {
			keyTable = null;
		}
		return sub.values;
	}

	static final int upperByteOf(int flag, int value) {
		if (flag < 15) {
			keyTable = null;
		}
		upperByteOfCalls++;
		// This is an unsigned shift, so 0x1234 gives 0x12 and negative inputs give values up to
		// 0xFFFFFF.
		return value >>> 8;
	}

	@Override
	final void resetState(int code) {
		// Codes of 118 and above increment the counter and throw IllegalStateException. Lower
		// codes do nothing.
		if (code >= 118) {
			illegalStateCount++;
			throw new IllegalStateException();
		}
	}

	static final void updateScreenSize(int code) {
		updateScreenSizeCalls++;
		// Mode stays 0 when no preferences are loaded, which keeps the full width and height.
		int mode = 0;
		int width = ContainerSizeState.containerWidth;
		int height = ContainerSizeState.containerHeight;
		if (FullscreenMode.isActive()) {
			width = FullscreenMode.getDimension(true);
			height = FullscreenMode.getDimension(false);
		}
		// The defaults hold the unclamped size, set before any mode limits apply.
		ScreenDefaults.defaultWidth = width;
		HeightDefaults.initialCapacity = height;
		if (code < 65) {
			keyTable = null;
		}
		if (PreferencesHolder.preferences != null) {
			mode = PreferencesHolder.preferences.getMode(SettingsIndex.flagIndex, true);
		}
		if (mode != 2) {
			// Mode 1 caps the size at 1024 by 768 and centres it horizontally using the leftover
			// width.
			if (mode == 1) {
				int clampedWidth = width > 1024 ? 1024 : width;
				int clampedHeight = height <= 768 ? height : 768;
				ViewportOffsets.stageFlags = (width - clampedWidth) / 2;
				ScreenRenderer.screenSizeX = clampedWidth;
				ViewportOffsets.offsetY = 0;
				DisplayBounds.screenSizeY = clampedHeight;
			} else {
				ScreenRenderer.screenSizeX = width;
				ViewportOffsets.stageFlags = 0;
				ViewportOffsets.offsetY = 0;
				DisplayBounds.screenSizeY = height;
			}
		} else {
			// Mode 2 caps the size at 800 by 600 and centres it horizontally. A width of 1000
			// gives screenSizeX 800 and an offset of (1000−800)/2 = 100. The vertical offset is 0
			// in every mode.
			int clampedWidth = width <= 800 ? width : 800;
			ScreenRenderer.screenSizeX = clampedWidth;
			int clampedHeight = height <= 600 ? height : 600;
			ViewportOffsets.stageFlags = (width + -clampedWidth) / 2;
			ViewportOffsets.offsetY = 0;
			DisplayBounds.screenSizeY = clampedHeight;
		}
	}

	public PositionedTarget() {}

	@Override
	final void drawTo(RenderTarget target, int x, DisplayTarget display, int y, int code, int extra,
			boolean flag) {
		// Only code -8763 throws. Every other call returns without drawing.
		if (code == -8763) {
			rejectInteractionCalls++;
			throw new IllegalStateException();
		}
	}
}
