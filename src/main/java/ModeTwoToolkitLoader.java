import java.awt.Canvas;

/** Loader of renderer mode 2: the toolkit over the native sw3d library. */
final class ModeTwoToolkitLoader {
	/**
	 * guard is not read, and every call builds a new rasterizer.
	 */
	static final DisplayTarget create(Canvas canvas, MeshSource source, int guard) {
		return new SoftwareRasterizer(canvas, source);
	}
}
