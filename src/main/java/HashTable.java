/**
 * Hash table of LinkedNodes keyed by their uid. Each bucket is a sentinel of a circular list; the
 * bucket count is a power of two.
 */
final class HashTable {
	static int flagX;
	static int colorBlue;
	static LinkedNode sharedNode;
	LinkedNode[] buckets;
	int bucketCount;
	private long searchKey;
	private LinkedNode searchNode;
	private int iterBucket;
	private LinkedNode iterNode;

	/**
	 * size must be a power of two, since key & (size - 1) picks the bucket: with 8 buckets, key 13
	 * lands in bucket 5.
	 */
	HashTable(int size) {
		bucketCount = size;
		buckets = new LinkedNode[size];
		for (int index = 0; index < size; index++) {
			LinkedNode sentinel = buckets[index] = new LinkedNode();
			sentinel.next = sentinel;
			sentinel.previous = sentinel;
		}
	}

	final LinkedNode get(int unused, long key) {
		searchKey = key;
		// Duplicate keys come back in insertion order, since put appends at the tail.
		searchNode = buckets[(int) (key & bucketCount - 1)].next;
		return nextWithKey(unused);
	}

	/** The next node with the key of the last get, or null. */
	final LinkedNode nextWithKey(int unused) {
		if (searchNode == null)
			return null;
		LinkedNode sentinel = buckets[(int) (searchKey & bucketCount - 1)];
		for (; searchNode != sentinel; searchNode = searchNode.next) {
			if (searchNode.uid == searchKey) {
				LinkedNode found = searchNode;
				// Advances past the match so the next call resumes after it.
				searchNode = searchNode.next;
				return found;
			}
		}
		// null marks the search as finished, and later calls return null at once.
		searchNode = null;
		return null;
	}

	final LinkedNode nextSameKey(int unused) {
		return nextWithKey(unused);
	}

	/** Stores node under key at the tail of its bucket, first taking it out of any list. */
	final void put(long key, int unused, LinkedNode node) {
		// previous null means the node is in no list.
		if (node.previous != null)
			node.unlink(30604);
		LinkedNode sentinel = buckets[(int) (key & bucketCount - 1)];
		node.previous = sentinel.previous;
		node.next = sentinel;
		node.previous.next = node;
		node.next.previous = node;
		node.uid = key;
	}

	final LinkedNode first(int unused) {
		iterBucket = 0;
		return next(0);
	}

	final LinkedNode next(int unused) {
		// iterBucket - 1 is the bucket being walked, and reaching its sentinel ends it.
		if (iterBucket > 0 && iterNode != buckets[iterBucket - 1]) {
			LinkedNode node = iterNode;
			iterNode = node.next;
			return node;
		}
		while (iterBucket < bucketCount) {
			LinkedNode node = buckets[iterBucket++].next;
			if (node != buckets[iterBucket - 1]) {
				iterNode = node.next;
				return node;
			}
		}
		return null;
	}

	final int size(int unused) {
		int count = 0;
		for (int index = 0; index < bucketCount; index++) {
			LinkedNode sentinel = buckets[index];
			for (LinkedNode node = sentinel.next; node != sentinel; node = node.next)
				count++;
		}
		return count;
	}

	final void clear(int unused) {
		for (int index = 0; index < bucketCount; index++) {
			LinkedNode sentinel = buckets[index];
			// Unlinks the head until only the sentinel remains.
			while (sentinel.next != sentinel)
				sentinel.next.unlink(30604);
		}
		searchNode = null;
		iterNode = null;
	}

	/** " (a, b, c)": ids appended to a debug menu label. */
	static final String formatIds(int unused, int[] ids) {
		StringBuilder text = new StringBuilder(" (");
		for (int index = 0; index < ids.length; index++) {
			if (index > 0)
				text.append(", ");
			text.append(ids[index]);
		}
		return text.append(')').toString();
	}

	/** value in units of 10^-decimals, e.g. 2468 with 2 decimals gives "24.68". */
	static final String formatDecimal(int value, int unused, int unused2, int decimals, boolean padFraction) {
		int scale = 1;
		for (int index = 0; index < decimals; index++)
			scale *= 10;
		String sign = value < 0 ? "-" : "";
		value = Math.abs(value);
		// Without padding, the fraction loses its leading zeros: 2405 with 2 decimals gives
		// "24.5", and with padding "24.05". With 0 decimals no point is added.
		String fraction = Integer.toString(value % scale);
		if (padFraction)
			while (fraction.length() < decimals)
				fraction = "0" + fraction;
		return sign + value / scale + (decimals > 0 ? "." + fraction : "");
	}
}
