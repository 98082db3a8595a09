/**
 * One shared static int, unusedZero, which starts at zero.
 */
final class HoverTimer {
	static int unusedZero;
}
