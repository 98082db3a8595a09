/** The current interaction target (null when none) and whether target mode is on. */
final class TargetState {
	static MenuEntry currentTarget;
	static boolean targetMode;
}
