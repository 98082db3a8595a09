/**
 * A hash table node holding a vertex index (the light mesh's shared edge vertices).
 */
final class IndexNode extends LinkedNode {
	/**
	 * Stored as a short, so it cannot hold a vertex index above 32767.
	 */
	final short index;

	IndexNode(short index) {
		this.index = index;
	}
}
