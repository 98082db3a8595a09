/**
 * Holds one static Object, cachedDrawables, which is null until some code assigns it.
 */
final class DrawCacheState {
	static Object cachedDrawables;
}
