/** String value kept in a HashTable. */
final class StringNode extends LinkedNode {
	String text;

	StringNode(String text) {
		this.text = text;
	}
}
