/**
 * Shared int of flags, a static value that starts at zero.
 */
final class FlagSource {
	static int flags;
}
