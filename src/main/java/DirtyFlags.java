/** Set when a changed varp needs an immediate interface refresh. */
final class DirtyFlags {
	static boolean anyDirty;
}
