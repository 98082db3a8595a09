/**
 * Holds one shared static int, targetId, which starts at zero.
 */
final class TargetHolder {
	static int targetId;
}
