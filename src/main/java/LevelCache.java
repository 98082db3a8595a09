/**
 * Holds one shared int, cachedLevel, which starts at zero.
 */
final class LevelCache {
	static int cachedLevel;
}
