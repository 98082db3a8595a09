/**
 * Holds the table that WaveTableLoader.initTables builds: 2048 smoothed values, each within
 * 0..4095.
 */
final class WaveTables {
	static int[] waveTable;
}
