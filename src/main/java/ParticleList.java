/**
 * Ring of particles over their DoublyLinkedNode links (an emitter's live particles).
 */
final class ParticleList {
	final DoublyLinkedNode sentinel = new DoublyLinkedNode();

	/**
	 * The sentinel linked to itself is the empty ring. The list is empty while sentinel.next is
	 * the sentinel.
	 */
	ParticleList() {
		sentinel.previous = sentinel;
		sentinel.next = sentinel;
	}

	// Appends at the tail, first taking the node out of any list.
	final void add(int check, DoublyLinkedNode node) {
		// A non-null next means the node is in some list.
		if (node.next != null) {
			node.unlink2(-126);
		}
		// The node's own links are set first, so the next two lines can reach its neighbours
		// through them.
		node.next = sentinel;
		node.previous = sentinel.previous;
		node.previous.next = node;
		node.next.previous = node;
	}
}
