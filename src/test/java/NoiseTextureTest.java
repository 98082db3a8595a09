/*
 * Tests NoiseTextureGenerator and its byte-buffer subclasses. Buffers from the same arguments
 * match, the paired and mirrored generators agree, and paired bytes repeat within a fixed range.
 * RawNoise captures the single-octave values through the generator's writeSample, flushRow and
 * resetAccumulator hooks. The tests check, against those values, that the seed alone fixes the
 * output, that the permutation table repeats its first half, and that the noise wraps smoothly at
 * the grid's edges.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NoiseTextureTest {
	/** Keeps the raw single-octave noise of every grid point. */
	private static final class RawNoise extends NoiseTextureGenerator {
		final int[] values;
		private int next;
		private int sample;

		RawNoise(int seed, int size) {
			super(seed, 1, 4, 4, 4);
			// Allocated before generateNoise runs, since flushRow writes into it during that call.
			values = new int[size * size];
			generateNoise(1, size, size, -23747);
		}

		/**
		 * Keeps only the latest sample; flushRow then stores it.
		 */
		void writeSample(byte check, int octave, int noise) {
			sample = noise;
		}

		void flushRow(byte check) {
			values[next++] = sample;
		}

		/**
		 * Restarts at index 0, so a new pass overwrites the array instead of writing past its end.
		 */
		void resetAccumulator(byte check) {
			next = 0;
		}
	}

	@Test
	void noiseIsSeededAndItsHashTableRepeats() throws Exception {
		byte[] paired = new PairedByteNoiseGenerator().allocateBuffer(1, 16, 16, (byte) 66);
		assertArrayEquals(paired, new PairedByteNoiseGenerator().allocateBuffer(1, 16, 16, (byte) 66));
		assertArrayEquals(paired, new MirroredByteNoiseGenerator().allocateOutput(1, 16, 16, (byte) 66));
		// Each even/odd byte pair is equal, and every byte lies from 127 to 254 when read
		// unsigned.
		for (int i = 0; i < paired.length; i += 2) {
			assertEquals(paired[i], paired[i + 1]);
			assertTrue((paired[i] & 255) >= 127 && (paired[i] & 255) <= 254);
		}
		// More than 16 distinct values in 256 shows the noise is not flat or drawn from a small
		// repeating set.
		assertTrue(Arrays.stream(new RawNoise(12, 16).values).distinct().count() > 16);
		assertArrayEquals(new RawNoise(7, 16).values, new RawNoise(7, 16).values);
		assertFalse(Arrays.equals(new RawNoise(7, 16).values, new RawNoise(8, 16).values));

		// Hash sums index up to 510, so entry 256 + i must repeat entry i for every i.
		Field table = NoiseTextureGenerator.class.getDeclaredField("permutation");
		// The field is private, so reflection needs access turned on to read it.
		table.setAccessible(true);
		// A one-point grid keeps the run minimal, since only the table is inspected.
		short[] permutation = (short[]) table.get(new RawNoise(3, 1));
		assertArrayEquals(Arrays.copyOfRange(permutation, 0, 256), Arrays.copyOfRange(permutation, 256, 512));
	}

	@Test
	void noiseTilesSoTheLeftEdgeContinuesTheRightEdge() {
		int size = 64;
		int[] noise = new RawNoise(5, size).values;
		// Across the seam (last column, first column, second column) the noise bends no more than
		// anywhere inside a row; rows likewise.
		int inside = 0;
		int seam = 0;
		for (int y = 0; y < size; y++) {
			for (int x = 1; x < size - 1; x++) {
				int row = y * size;
				// The second difference |a - 2b + c| measures how sharply the noise bends at b.
				inside = Math.max(inside, Math.abs(noise[row + x - 1] - 2 * noise[row + x] + noise[row + x + 1]));
				// With the index x * size + y, neighbours step by size, so this walks each column.
				inside = Math.max(inside, Math.abs(noise[x * size - size + y] - 2 * noise[x * size + y] + noise[x * size + size + y]));
			}
			// Wraps the row: the last column, the first and the second.
			seam = Math.max(seam, Math.abs(noise[y * size + size - 1] - 2 * noise[y * size] + noise[y * size + 1]));
			seam = Math.max(seam, Math.abs(noise[(size - 1) * size + y] - 2 * noise[y] + noise[size + y]));
		}
		// Nonzero bending shows the noise is not flat, which would make the seam check pass
		// trivially.
		assertTrue(inside > 0);
		assertTrue(seam <= inside, "seam " + seam + " inside " + inside);
	}
}
