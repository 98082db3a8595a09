/**
 * Holds one shared object reference of any type, starting as null.
 */
final class ToolkitCache {
	static Object cachedToolkits;
}
