/** A node holding two ints. */
final class PairNode extends LinkedNode {
	int first;
	int second;

	PairNode(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
