/**
 * Static helper that ORs two ints bitwise; 0x0f with 0xf0 gives 0xff.
 */
final class PixelMath {
	static final int bitOr(int a, int b) {
		return a | b;
	}
}
