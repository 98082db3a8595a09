/**
 * Hash table of CacheableNode chains keyed by a long, where each bucket is a circular doubly
 * linked list headed by a sentinel node. The bucket is key & (capacity - 1), which equals key
 * modulo capacity when capacity is a power of two. findNode starts a lookup and stores the key and
 * the cursor. pollNode continues from that cursor to return further nodes with the same key, so it
 * yields nothing unless findNode ran first.
 */
final class RequestQueue {
	private CacheableNode cursor;
	static int removeCalls;
	static int findCalls;
	private int capacity;
	static LaunchConfig launchConfig = new LaunchConfig(1, 2, 2, 0);
	static int insertCalls;
	private long lookupKey;
	static String[] names = new String[100];
	static int findByIdCalls;
	private CacheableNode[] buckets;
	static boolean enabled = false;
	static OutgoingPacket outgoingOpcode = new OutgoingPacket(64, 7);
	/** Position of the last frame-mode 2 request (DefinitionCache2.applyPendingRequest). */
	static int requestX;
	static int requestY;

	final CacheableNode findNode(byte guard, long key) {
		findCalls++;
		if (guard != 26) {
			return null;
		} else {
			this.lookupKey = key;
			// For example, a capacity of 16 and a key of 37 select bucket 37 & 15 = 5.
			CacheableNode head = this.buckets[(int) (this.capacity - 1 & key)];
			this.cursor = head.next;

			while (this.cursor != head) {
				if (this.cursor.requestFile == key) {
					CacheableNode found = this.cursor;
					this.cursor = this.cursor.next;
					return found;
				}

				this.cursor = this.cursor.next;
			}

			// A null cursor ends the search, so a following pollNode returns null at once.
			this.cursor = null;
			return null;
		}
	}

	static final DisplayModeFlags findWorldById(int id, int guard) {
		findByIdCalls++;
		if (guard < 88) {
			clearStatics((byte) 83);
		}

		DisplayModeFlags[] types = ConfigKeyTableAA.getLayerTypes(true);

		for (int index = 0; index < types.length; index++) {
			DisplayModeFlags type = types[index];
			// Matching is on priority, and the first match in array order wins; null means no
			// match.
			if (id == type.priority) {
				return type;
			}
		}

		return null;
	}

	final void insertNode(int guard, long key, CacheableNode node) {
		// Unlinking first keeps a node from sitting in two chains at once.
		if (node.previous != null) {
			node.unlinkCacheable(-29226);
		}

		insertCalls++;
		CacheableNode head = this.buckets[(int) (key & -1 + this.capacity)];
		// The node goes just before the sentinel, at the chain's tail, so lookups meet older nodes
		// with the same key first.
		node.previous = head.previous;
		node.next = head;
		if (guard == 0) {
			node.previous.next = node;
			node.requestFile = key;
			node.next.previous = node;
		}
	}

	RequestQueue(int capacity) {
		this.capacity = capacity;
		this.buckets = new CacheableNode[capacity];

		for (int index = 0; index < capacity; index++) {
			// A sentinel pointing to itself in both directions marks an empty bucket.
			CacheableNode head = this.buckets[index] = new CacheableNode();
			head.previous = head;
			head.next = head;
		}
	}

	public static void clearStatics(byte guard) {
		outgoingOpcode = null;
		if (guard > -68) {
			findWorldById(48, 86);
		}

		launchConfig = null;
		names = null;
	}

	final CacheableNode pollNode(int guard) {
		removeCalls++;
		if (this.cursor == null) {
			return null;
		} else {
			CacheableNode head = this.buckets[(int) (this.lookupKey & -1 + this.capacity)];
			if (guard != 2721) {
				insertNode(115, -124L, null);
			}

			while (head != this.cursor) {
				// The search resumes from the stored cursor rather than the head, so each match is
				// returned only once per lookup.
				if (this.lookupKey == this.cursor.requestFile) {
					CacheableNode found = this.cursor;
					this.cursor = this.cursor.next;
					return found;
				}

				this.cursor = this.cursor.next;
			}

			this.cursor = null;
			return null;
		}
	}

	static final void processRequest(int y, byte guard, int x) {
		requestX = x;
		requestY = y;
	}
}
