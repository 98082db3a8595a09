/**
 * Holds a shared two-dimensional byte array, null until some code assigns it.
 */
final class ExtraDataHolder {
	static byte[][] extraData;
}
