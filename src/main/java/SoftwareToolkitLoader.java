import java.awt.Canvas;

/** Loader of renderer modes 0 and 4: the pure-Java toolkit; mode 4 (depthBuffered) keeps a depth buffer. */
final class SoftwareToolkitLoader {
	/**
	 * guard is not read; both targets take the same canvas and source, and only depthBuffered
	 * picks the class.
	 */
	static final DisplayTarget create(boolean depthBuffered, MeshSource source, int guard, Canvas canvas) {
		if (depthBuffered) return new ThreadedSoftwareTarget(canvas, source);
		return new ThreadedSoftwareDisplayTarget(canvas, source);
	}
}
