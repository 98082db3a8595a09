/**
 * Holds two shared static int values, both zero when the class loads.
 */
final class PlaneBounds {
	static int tilemapId;
	static int minPlane;
}
