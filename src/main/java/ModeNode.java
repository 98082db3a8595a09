/**
 * Holds a shared DisplayModeFlags reference, null until assigned.
 */
final class ModeNode {
	static DisplayModeFlags displayMode;
}
