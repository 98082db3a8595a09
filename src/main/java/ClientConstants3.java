/**
 * Holds one static boolean, retryMissingAssets, visible package-wide and starting false.
 */
final class ClientConstants3 {
	static boolean retryMissingAssets;
}
