final class OutputStreamStats {
	/** Packets written. */
	static int sentCount;
}
