/** Cosine of 256 steps of a full turn, 4096 = 1.0 (built by TrigSetup). */
final class CosineTextureOperation {
	/**
	 * Index i is the angle i/256 of a turn; e.g. index 0 gives 4096 and index 64 gives 0.
	 */
	static int[] cosineTable;
}
