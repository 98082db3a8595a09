final class PendingState {
	static int pendingCount;
	static int pendingOpcode;
}
