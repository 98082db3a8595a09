import java.awt.Canvas;

/** Loader of renderer mode 1: OpenGL with the given multisample count. */
final class RendererLoader {
	static final DisplayTarget createRenderer(int samples, byte guard, Canvas canvas, MeshSource source) {
		return GlToolkit.create(canvas, source, null, samples);
	}
}
