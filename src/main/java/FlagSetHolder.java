/**
 * Holds a shared int array of active flags, null until assigned.
 */
final class FlagSetHolder {
	static int[] activeFlags;
}
