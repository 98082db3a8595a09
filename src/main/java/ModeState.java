/**
 * Holds a shared static int currentMode, zero until assigned.
 */
final class ModeState {
	static int currentMode;
}
