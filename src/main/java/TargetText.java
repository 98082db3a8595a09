/** The text of a menu target. */
final class TargetText {
	/** The name of what a selected item or spell will be used on. */
	static String targetName = "";

	/** The hover text of an entry: its action, then its target when it has one. */
	static final String describeTarget(int unused, MenuEntry entry) {
		// A null or empty target gives the action alone, with no trailing space.
		if (entry.target == null || entry.target.length() == 0)
			return entry.action;
		return entry.action + " " + entry.target;
	}
}
