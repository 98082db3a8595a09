final class ModeState {
	static int currentMode;
	static int pendingTarget;
}
