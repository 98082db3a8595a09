final class HistoryIndex {
	/** Next slot in TimingHistory/DelayHistory. */
	static int position;
}
