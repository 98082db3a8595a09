/**
 * A keyed node with a second pair of links, for an age ring (LinkedRing) beside its hash table.
 * The second links hide LinkedNode's, so a node typed as this class reaches the ring links.
 */
class CacheableNode extends LinkedNode {
	CacheableNode previous;
	CacheableNode next;
	/** The ring-side key: a request's file key, an entry's age, an event's packed kind. */
	long requestFile;

	/** Takes the node out of its ring; an unlinked node is left as it is. */
	final void unlinkCacheable(int unused) {
		// A linked node has both links set, so next is not null here; clearing them makes a second
		// call do nothing.
		if (previous != null) {
			previous.next = next;
			next.previous = previous;
			next = null;
			previous = null;
		}
	}
}
