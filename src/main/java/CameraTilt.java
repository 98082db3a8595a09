/**
 * Camera tilt eased toward its rest angle by RenderState.updateScrollState.
 */
final class CameraTilt {
	static float angle;
}
