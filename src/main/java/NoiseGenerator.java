/** Integer lattice noise: a value 0..255 that depends only on the cell. */
final class NoiseGenerator {
	static final int noise(int x, int unused, int y) {
		// Deterministic: the same cell always gives the same value.
		int n = x + y * 57;
		n = n << 13 ^ n;
		// The products wrap on int overflow; the mask clears the sign before 8 bits are taken.
		return (n * (n * n * 15731 + 789221) + 1376312589 & 0x7fffffff) >> 19 & 0xff;
	}
}
