/**
 * One shared boolean array, processed, null until an array is assigned.
 */
final class LocFlags {
	static boolean[] processed;
}
