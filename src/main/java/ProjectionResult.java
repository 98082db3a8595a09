/**
 * One shared array that each projection overwrites; read it before projecting again.
 */
final class ProjectionResult {
	// Screen x, y and depth written by ScreenProjection.project; -1s when off screen.
	static int[] coords = new int[3];
}
