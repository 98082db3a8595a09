/**
 * Holds the shared array ulIds, which is null until it is assigned.
 */
final class UnderlayLandscapeIds {
	static int[] ulIds;
}
