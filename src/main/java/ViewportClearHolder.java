/**
 * Holds one shared static clear count, zero until something assigns it.
 */
final class ViewportClearHolder {
	static int clearCount;
}
