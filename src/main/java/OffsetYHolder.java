/**
 * Holds one shared static vertical offset, offsetY, which starts at zero until assigned.
 */
final class OffsetYHolder {
	static int offsetY;
}
