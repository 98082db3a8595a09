/** The local player's last tile and movement flags, as seen once per frame. */
final class PathTracker {
	static int lastX = -1;
	static int lastY = -1;
	static int lastPlane = -1;
	static int lastFlags;
	static boolean moved;

	/**
	 * moved compares the new position with the last one. A change of flags alone does not count as
	 * a move.
	 */
	static void updatePosition(int x, int flags, int y, int guard, int plane) {
		moved = x != lastX || y != lastY || plane != lastPlane;
		lastX = x;
		lastY = y;
		lastPlane = plane;
		lastFlags = flags;
	}
}
