final class PendingLoadHolder {
	static int pendingRegion;
}
