/**
 * Holds one shared static horizontal offset, offsetX, which starts at zero until assigned.
 */
final class OffsetXHolder {
	static int offsetX;
}
