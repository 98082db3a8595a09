/**
 * The archive the menu frame sprites are loaded from.
 */
final class AssetHolder {
	static OpcodeCache assetCache;
}
