/** A pooled request node: two values set by the caller after prepare resets them. */
class AbstractRequest extends LinkedNode {
	int primaryValue;
	int secondaryValue;

	final void prepare(int check) {
		primaryValue = 0;
		secondaryValue = 0;
	}
}
