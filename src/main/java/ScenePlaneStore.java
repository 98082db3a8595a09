/**
 * Holds one shared static int, planeCounter, which starts at zero until set.
 */
final class ScenePlaneStore {
	static int planeCounter;
}
