import java.awt.Canvas;

/** Loader of renderer mode 5: OpenGL with the shader archive. */
final class ModeFiveToolkitLoader {
	/**
	 * guard is not read; the arguments are passed on in GlToolkit.create's order.
	 */
	static final DisplayTarget create(int samples, Canvas canvas, int guard, MeshSource source, OpcodeCache cache) {
		return GlToolkit.create(canvas, source, cache, samples);
	}
}
