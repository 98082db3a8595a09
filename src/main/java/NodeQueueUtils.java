/** Ring (CacheableNode link) operations beyond LinkedRing's own. */
final class NodeQueueUtils {
	/** Puts replacement where old is in its ring; old leaves the ring. */
	static final void replace(int unused, CacheableNode old, CacheableNode replacement) {
		// Leaving its own ring first stops that ring from pointing at it still.
		if (replacement.previous != null)
			replacement.unlinkCacheable(-29226);
		// old must be linked: null neighbours would throw here.
		replacement.previous = old.previous;
		replacement.next = old.next;
		replacement.previous.next = replacement;
		replacement.next.previous = replacement;
		// Nulling the links makes old read as unlinked.
		old.previous = null;
		old.next = null;
	}
}
