/**
 * Circular doubly linked list of CacheableNode entries built around a sentinel head whose next and
 * previous point to itself when the list is empty. A cursor supports forward walks: nextFirst
 * returns the first node and sets the cursor to its successor. previous then returns the cursor
 * node and advances it, returning null once the cursor comes back to the head. Static counters
 * record how often each operation runs.
 */
final class LinkedRing {

	static int modCount;
	private CacheableNode head = new CacheableNode();
	static int spareCounter1;
	static int sizeCalls;
	static int clearCount;
	static int pollCount;
	static String label = "";
	static int nextCount;
	private CacheableNode cursor;
	static int previousCount;
	static boolean flag = false;

	final int size(int i) {
		@SuppressWarnings("unused")
		int unused = -25 / ((i - -9) / 55);
		sizeCalls++;
		int count = 0;
		// The walk stops on returning to the sentinel, so an empty ring counts 0.
		for (CacheableNode node = head.next; node != head; node = node.next) {
			count++;
		}
		return count;
	}

	public static void clearLabel(int i) {
		if (i != 11125) {
			label = null;
		}
		label = null;
	}

	final void clear(int i) {
		while (true) {
			CacheableNode node = head.next;
			if (node == head) {
				clearCount++;
				cursor = null;
				if (i != -14886) {
					head = null;
				}
				return;
			}
			node.unlinkCacheable(-29226);
		}
	}

	final CacheableNode previous(int i) {
		previousCount++;
		CacheableNode result = cursor;
		if (result == head) {
			cursor = null;
			return null;
		}
		cursor = result.next;
		if (i != 0) {
			clear(85);
		}
		return result;
	}

	final void addLast(int i, CacheableNode node) {
		modCount++;
		// A node whose previous link is set is detached through unlinkCacheable before it is
		// relinked at the tail.
		if (node.previous != null) {
			node.unlinkCacheable(-29226);
		}
		node.previous = head.previous;
		if (i == -82) {
			node.next = head;
			node.previous.next = node;
			node.next.previous = node;
		}
	}

	public LinkedRing() {
		head.previous = head;
		head.next = head;
	}

	final CacheableNode pollFirst(int i) {
		pollCount++;
		if (i != 0) {
			return null;
		}
		CacheableNode node = head.next;
		if (node == head) {
			return null;
		}
		node.unlinkCacheable(-29226);
		return node;
	}

	final CacheableNode nextFirst(byte b) {
		if (b <= 107) {
			return null;
		}
		nextCount++;
		CacheableNode node = head.next;
		if (head == node) {
			cursor = null;
			return null;
		}
		cursor = node.next;
		return node;
	}
}
