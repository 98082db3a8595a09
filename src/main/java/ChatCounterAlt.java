/** A table of (id, count) entries loaded by ConfigCache.loadEntryTable; size is the number used. */
final class ChatCounterAlt {
	static int chatCounter;
	int size;
	int[] ids;
	int[] counts;

	/**
	 * Both arrays get exactly size slots. A negative size throws NegativeArraySizeException.
	 */
	ChatCounterAlt(int size) {
		this.size = size;
		this.ids = new int[size];
		this.counts = new int[size];
	}
}
