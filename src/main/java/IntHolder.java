/**
 * Mutable box around one int, set by the constructor and changeable afterwards.
 */
final class IntHolder {
	int value;

	IntHolder(int value) {
		this.value = value;
	}
}
