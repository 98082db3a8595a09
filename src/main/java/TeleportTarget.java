/**
 * Holds one shared static int, planeOffset, which starts at zero.
 */
final class TeleportTarget {
	static int planeOffset;
}
