/**
 * Holds one shared static two-dimensional boolean grid, null until something assigns it.
 */
final class VisibilityGrid {
	static boolean[][] visibleGridExt;
}
