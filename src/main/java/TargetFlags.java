/**
 * Holds one shared static int, mask, which starts at zero.
 */
final class TargetFlags {
	static int mask;
}
