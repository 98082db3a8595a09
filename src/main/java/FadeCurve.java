/** Fade weights of the texture noise, 0..4096 over a 12-bit fraction: the shared cosine fade curve. */
final class FadeCurve {
	/**
	 * Shares the array itself; a write through either field changes both.
	 */
	static int[] values = TrigTables.sinTable;
}
