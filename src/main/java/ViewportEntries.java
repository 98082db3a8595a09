/**
 * Holds one shared static array of map entries, null until something assigns it.
 */
final class ViewportEntries {
	static MapEntry[] entries;
}
