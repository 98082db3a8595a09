import java.util.Random;

/**
 * Makes the noise volumes the terrain textures are built from: smooth, tiling value noise of 128
 * by 128 by 16 texels, two luminance-alpha volumes and one luminance detail volume.
 */
final class NoiseSetup {
	private static final int SIZE = 128;
	private static final int DEPTH = 16;

	private NoiseSetup() {
	}

	/** Makes the volumes once. */
	static final void prepare(byte check, GlToolkit toolkit) {
		// Only primaryData is checked, because all three volumes are set together.
		if (NoiseSource.primaryData != null)
			return;
		// Fixed seeds make every run produce the same volumes.
		NoiseSource.primaryData = interleave(noise(1L, 8), noise(2L, 16));
		CacheIndexes.secondaryData = interleave(noise(3L, 8), noise(4L, 32));
		RenderSlot.detailData = noise(5L, 32);
	}

	private static byte[] interleave(byte[] luminance, byte[] alpha) {
		byte[] data = new byte[luminance.length * 2];
		// Output is luminance, alpha pairs, twice the input length.
		for (int i = 0; i < luminance.length; i++) {
			data[2 * i] = luminance[i];
			data[2 * i + 1] = alpha[i];
		}
		return data;
	}

	/** Value noise on a lattice of the given cell count per side (depth wraps every slice), 0..255. */
	private static byte[] noise(long seed, int cells) {
		Random random = new Random(seed);
		float[] lattice = new float[cells * cells * DEPTH];
		for (int i = 0; i < lattice.length; i++)
			lattice[i] = random.nextFloat();
		byte[] volume = new byte[SIZE * SIZE * DEPTH];
		// cells must divide 128 evenly; 8 cells gives a step of 16.
		int step = SIZE / cells;
		int index = 0;
		for (int z = 0; z < DEPTH; z++)
			for (int y = 0; y < SIZE; y++)
				for (int x = 0; x < SIZE; x++) {
					int cx = x / step;
					int cy = y / step;
					float fx = smooth((x % step) / (float) step);
					float fy = smooth((y % step) / (float) step);
					// Wraps to cell 0 at the far edge, so the volume tiles.
					int x1 = (cx + 1) % cells;
					int y1 = (cy + 1) % cells;
					// Each depth slice uses its own lattice layer; nothing is blended between
					// slices.
					int slice = z * cells * cells;
					float top = lerp(lattice[slice + cy * cells + cx], lattice[slice + cy * cells + x1], fx);
					float bottom = lerp(lattice[slice + y1 * cells + cx], lattice[slice + y1 * cells + x1], fx);
					// Lattice values are in [0,1), so the bytes read 0..254 as unsigned.
					volume[index++] = (byte) (lerp(top, bottom, fy) * 255.0F);
				}
		return volume;
	}

	private static float smooth(float t) {
		// 0 and 1 map to themselves with zero slope, so cell edges join without seams.
		return t * t * (3.0F - 2.0F * t);
	}

	private static float lerp(float a, float b, float t) {
		return a + (b - a) * t;
	}
}
