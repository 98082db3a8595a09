/*
 * Hands the canvas, mesh source and archive to DirectXToolkit.createToolkit to build the display
 * target.
 */
import java.awt.Canvas;

/** Loader of renderer mode 3: DirectX. */
final class ModeThreeToolkitLoader {
	static final DisplayTarget create(int guard, OpcodeCache cache, Canvas canvas, int samples, MeshSource source) {
		// The sample count reaches the toolkit as a boxed Integer.
		return DirectXToolkit.createToolkit(canvas, source, cache, new Integer(samples));
	}
}
