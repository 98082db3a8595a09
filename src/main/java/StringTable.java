/**
 * Holds one shared static String array, names, which is null until assigned.
 */
final class StringTable {
	static String[] names;
}
