final class ModeConstants {
	static int baseMode;
	static int pendingSource;
}
