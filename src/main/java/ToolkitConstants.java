/**
 * Holds a shared, changeable count of varbit changes that starts at zero.
 */
final class ToolkitConstants {
	static int varbitChangeCount;
}
