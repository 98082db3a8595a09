/** A name with an int value. */
final class NamedValue {
	String name;
	int value;

	/**
	 * A plain holder; both fields stay mutable afterwards.
	 */
	NamedValue(String name, int value) {
		this.name = name;
		this.value = value;
	}
}
