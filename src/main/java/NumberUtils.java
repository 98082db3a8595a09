/**
 * Computes greatest common divisors with Euclid's remainder loop; for example, 12 and 18 give 6
 * after three steps.
 */
final class NumberUtils {
	static final int gcd(int a, byte check, int b) {
		while (b != 0) {
			int rest = a % b;
			a = b;
			b = rest;
		}
		return a;
	}
}
