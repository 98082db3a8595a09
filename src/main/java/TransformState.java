/**
 * Holds a shared count and a view matrix surface, which start at zero and null.
 */
final class TransformState {
	static int laCount;
	static RenderSurface viewMatrix;
}
