/** Index of the last finished load task; -1 before the first. */
final class LoadTaskTracker {
	static int lastLoadedTask = -1;
}
