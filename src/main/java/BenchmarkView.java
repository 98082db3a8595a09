/**
 * Keeps one static RenderSurface, camera, which starts as null.
 */
final class BenchmarkView {
	static RenderSurface camera;
}
