/** A string with the id it belongs to (SettingsStore's reverse lookup). */
final class StringIdNode extends LinkedNode {
	String text;
	int id;

	StringIdNode(String text, int id) {
		this.text = text;
		this.id = id;
	}
}
