/**
 * Per-thread slot of the software toolkit: the thread it is bound to, its own triangle
 * rasteriser and camera, and the scratch buffers models use while rasterising on that thread.
 */
final class RasterContext {
	final SoftwareDisplayTarget toolkit;
	Thread runnable;
	TriangleRasterizer drawer;
	CameraMatrix camera = new CameraMatrix();
	int[] vertexDepth = new int[4096];
	// ground-tile scratch (FullTileRenderer): projected corners, depths and fog per vertex
	int[] screenX = new int[4096];
	int[] screenY = new int[4096];
	int[] depths = new int[4096];
	int[] fogLevels = new int[4096];
	int[] bucketCounts = new int[2200];
	/**
	 * Fixed sizes: 2200 buckets of 64 and 512 overflow buckets of 256; vertex arrays hold 4096.
	 */
	int[][] buckets = new int[2200][64];
	int[] overflowCounts = new int[512];
	int[][] overflowBuckets = new int[512][256];
	int[] priorityCounts = new int[12];
	int[][] priorityFaces = new int[12][4096];
	int[] priority10Depths = new int[4096];
	int[] priority11Depths = new int[4096];
	int[] priorityDepthSums = new int[12];
	final SoftwareModel[] cachedCopies = new SoftwareModel[5];
	final SoftwareModel[] cachedBases = new SoftwareModel[5];

	RasterContext(SoftwareDisplayTarget toolkit) {
		this.toolkit = toolkit;
		// models and HSL fills index the shared palette
		if (Palette.hslToRgb == null) ColourState.buildPalette(-120);
		drawer = new TriangleRasterizer(toolkit);
		// Five pairs of scratch models, each tied to this toolkit.
		for (int i = 0; i < 5; i++) {
			cachedCopies[i] = new RasterModel(toolkit);
			cachedBases[i] = new RasterModel(toolkit);
		}
	}

	/** Binds this slot to thread (null frees it). */
	final void bind(Thread thread, boolean flag) {
		// Only the owner changes; the buffers stay for the next thread.
		runnable = thread;
	}

	/** Drops buffers sized for the old canvas; the drawer re-reads the toolkit size. */
	final void stop(int guard) {
		drawer.resize();
	}
}
