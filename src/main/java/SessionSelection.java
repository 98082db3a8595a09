/**
 * Holds one shared static int, selected, which starts at zero until set.
 */
final class SessionSelection {
	static int selected;
}
