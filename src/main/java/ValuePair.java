/** Two ints kept together. */
final class ValuePair {
	final int first;
	final int second;

	ValuePair(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
