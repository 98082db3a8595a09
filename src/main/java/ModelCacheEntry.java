/**
 * A texture's pixels as the software toolkit caches them (size x size ARGB), scrolled in place
 * for animated textures. dirty marks use since the last update tick.
 */
final class ModelCacheEntry {
	final int modelId;
	final int size;
	private final int[] pixels;
	final boolean filtered;
	boolean dirty;
	int pendingTicks;

	ModelCacheEntry(int modelId, int size, int[] pixels, boolean filtered) {
		this.modelId = modelId;
		this.size = size;
		this.pixels = pixels;
		this.filtered = filtered;
	}

	final int[] getPixels() {
		return pixels;
	}

	/** Scrolls the texture by (dx, dy) texels, wrapping at the edges. */
	final void move(int dx, int dy) {
		if (pixels == null || (dx == 0 && dy == 0)) return;
		// Reads come from the copy, so no texel is overwritten before it has moved.
		int[] copy = (int[]) pixels.clone();
		int n = size;
		// Brought into 0..n-1 so negative shifts wrap: dx = -1 with n = 64 gives 63.
		dx = (dx % n + n) % n;
		dy = (dy % n + n) % n;
		for (int y = 0; y < n; y++)
			for (int x = 0; x < n; x++) pixels[((y + dy) % n) * n + (x + dx) % n] = copy[y * n + x];
	}
}
