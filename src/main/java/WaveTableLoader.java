import java.util.Random;

final class WaveTableLoader {
	/**
	 * Builds the flicker wave of the map lights: 2048 steps of 0..4095, a fixed pseudo-random
	 * sequence smoothed over its neighbours so the light changes gradually.
	 */
	static final void initTables(boolean unused) {
		// The seed is fixed, so the table is the same on every run.
		Random random = new Random(2048L);
		int[] raw = new int[2048];
		for (int i = 0; i < raw.length; i++)
			raw[i] = random.nextInt(4096);
		int[] table = new int[2048];
		for (int i = 0; i < table.length; i++)
			table[i] = (raw[(i - 1) & 2047] + 2 * raw[i] + raw[(i + 1) & 2047]) >> 2;
		WaveTables.waveTable = table;
	}
}
