/**
 * Holds one shared static int, toolkitId, which starts at zero.
 */
final class ActiveToolkit {
	static int toolkitId;
}
