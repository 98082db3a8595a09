/**
 * Holds the shared x jitter offset, which is zero until something assigns it.
 */
final class JitterX {
	static int offset;
}
