/** Builds the 256-step sine and cosine tables (12-bit fixed point) used by the line textures. */
final class TrigSetup {
	static void initialize(int guard) {
		// The tables are built once. cosineTable is assigned last, so a non-null value means both
		// tables are ready.
		if (CosineTextureOperation.cosineTable != null)
			return;
		int[] cos = new int[256];
		int[] sin = new int[256];
		for (int i = 0; i < 256; i++) {
			double angle = i * Math.PI * 2.0 / 256.0;
			cos[i] = (int) (Math.cos(angle) * 4096.0);
			sin[i] = (int) (Math.sin(angle) * 4096.0);
		}
		SineTables.sineTable = sin;
		CosineTextureOperation.cosineTable = cos;
	}
}
