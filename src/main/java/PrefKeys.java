/**
 * Holds a single shared static int, prefKey, which starts at zero.
 */
final class PrefKeys {
	static int prefKey;
}
