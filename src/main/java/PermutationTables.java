import java.util.Random;

final class PermutationTables {
	/** A seeded shuffle of 0..255, repeated in 256..511 so index sums up to 510 stay in range. */
	static byte[] create(int seed, int guard) {
		byte[] table = new byte[512];
		for (int i = 0; i < 256; i++)
			table[i] = (byte) i;
		// The same seed always gives the same table.
		Random random = new Random(seed);
		// Fisher-Yates shuffle: each slot from the top swaps with a uniform index at or below it,
		// so every order is equally likely.
		for (int slot = 255; slot > 0; slot--) {
			int swap = PermutationUtil.randomIndex((byte) 0, slot, random);
			byte value = table[swap];
			table[swap] = table[slot];
			table[slot] = value;
		}
		System.arraycopy(table, 0, table, 256, 256);
		return table;
	}
}
