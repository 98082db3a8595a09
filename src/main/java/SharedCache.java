/**
 * Keys held by the display toolkit's shared pool (DisplayTarget.syncPool locks it).
 */
final class SharedCache {
	private final HashTable keys = new HashTable(64);

	final void remove(int key, int check) {
		// An absent key is ignored.
		LinkedNode node = keys.get(0, key);
		if (node != null) {
			node.unlink(30604);
		}
	}
}
