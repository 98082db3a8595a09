/** Ground (terrain) held and drawn by the native sw3d library. */
final class NativeRaster extends SceneRenderer implements NativeObject {
	/**
	 * Never assigned by Java code; nonzero marks a live native ground.
	 */
	long nativeid;

	NativeRaster(SoftwareRasterizer renderer, TextureSource target, int width, int height, int[][] levels, int[][] loading, int sizeShift, int originX, int flags) {
		// The Java side records width, height and sizeShift first. The native init then receives
		// those same values plus the level and loading grids, originX and flags.
		super(width, height, sizeShift);
		init(renderer, target, width, height, levels, loading, sizeShift, originX, flags);
	}

	private final native void init(SoftwareRasterizer renderer, TextureSource target, int width, int height, int[][] levels, int[][] loading, int sizeShift, int originX, int flags);
	/**
	 * Every SceneRenderer drawing, visibility, lighting and height query below runs in native
	 * code, with no Java fallback. Callers get only what the native side returns.
	 */
	@Override final native void drawTile(ConsoleBuffer buffer, int h, int i, int j, int depth, boolean mirror);
	@Override final native ConsoleBuffer resample(int x, int y, ConsoleBuffer buffer);
	@Override final native void markDirty(int x, int y);
	@Override final native void markVisible(int x, int y, int z, boolean[][] mask, boolean mirror);
	@Override final native void computeVisibility(int value0, int value1, int value2, int value3, int value4, int value5, int value6, boolean[][] mask);
	@Override final native void fillBuffers(int startX, int startY, int[] buffer0, int[] buffer1, int[] buffer2, int[] buffer3, int[] buffer4, int[] buffer5, int[] buffer6, int[] buffer7, int[] buffer8, int[] buffer9, int[] buffer10, int y0, int y1, int y2, boolean mirror);
	@Override final native void applyLight(Light light, int[] data);
	@Override final native void shadeTile(int x, int y, int shade);
	@Override final native void drawStrip(int startX, int startY, int[] pixels, int[] colors, int[] shadows, int[] heightMap, int[] minimap, int[] hues, int[] saturations, int[] lightness, int y0, int y1, int y2, boolean mirror);
	@Override final native int getHeight(int x, int y);
	@Override final native int getTileLevel(int x, int y);
	@Override final native boolean canDrawAt(ConsoleBuffer buffer, int h, int i, int j, int depth, boolean mirror);
	@Override final native void flush();
	@Override final native void drawOverlay(ConsoleBuffer buffer, int h, int i, int j, int depth, boolean mirror);
	@Override public final native void H(boolean flag);

	@Override
	protected final void finalize() {
		if (nativeid != 0L) CallbackQueue.submit((byte) 89, this);
	}
}
