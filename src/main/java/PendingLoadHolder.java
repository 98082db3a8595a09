final class PendingLoadHolder {
	// the map region (x << 8 | y of the scene chunk) whose build is pending, -1 when none
	static int pendingRegion = -1;
}
