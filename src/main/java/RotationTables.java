/**
 * Wall side flags by rotation: straight walls (west, north, east, south) and corners.
 */
final class RotationTables {
	/**
	 * These bit values are the wall types that ScanlineBuffer.isWallOccluded tests: 1, 2, 4 and 8.
	 */
	static final int[] rotations = { 1, 2, 4, 8 };
	/**
	 * Corner flags sit in bits 4 to 7, clear of the straight-wall bits, so one int can hold both
	 * kinds.
	 */
	static final int[] rotationsAlt = { 16, 32, 64, 128 };
}
