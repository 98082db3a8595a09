/**
 * Holds one shared KeyedCache reference, null until some code assigns it.
 */
final class FontCache {
	static KeyedCache cache;
}
