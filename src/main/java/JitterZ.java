/**
 * Holds the shared z jitter offset, which is zero until something assigns it.
 */
final class JitterZ {
	static int offset;
}
