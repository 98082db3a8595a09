/**
 * Holds one static flag, enabled, which is false until set.
 */
final class NeighbourCheck {
	static boolean enabled;
}
