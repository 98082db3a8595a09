/**
 * Mutable pair of ints a and b, both set by the constructor.
 */
final class IntPair {
	int a;
	int b;

	IntPair(int a, int b) {
		this.a = a;
		this.b = b;
	}
}
