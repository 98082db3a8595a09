/**
 * Holds one shared static count, overheadTextCount, zero until something assigns it.
 */
final class WrappedRuntimeException {
	static int overheadTextCount;
}
