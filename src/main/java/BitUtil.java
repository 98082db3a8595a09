/**
 * Sets the bits of flag in value by bitwise OR; 4 and 1 give 5.
 */
final class BitUtil {
	static final int withFlag(int value, int flag) {
		return value | flag;
	}
}
