/**
 * Shared static storage for up to four HintIcon hint arrows.
 */
final class HintIconStore {
	static HintIcon[] loadedIcons = new HintIcon[4];
}
