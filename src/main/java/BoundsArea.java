/**
 * Tile bounds an actor is widened to (Actor.boundsOverride).
 */
final class BoundsArea {
	/**
	 * All four start at 0 until the owner sets them.
	 */
	int minX;
	int maxX;
	int minY;
	int maxY;
}
