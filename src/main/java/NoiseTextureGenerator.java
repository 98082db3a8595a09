/*
 * Produces seeded, tiling 3D gradient noise in 12-bit fixed point and feeds it to subclass hooks.
 * The constructor builds powers (2^octave) and a 512-entry permutation shuffled with
 * java.util.Random from the seed; generateNoise reads both. generateNoise calls resetAccumulator
 * once. For each grid point and octave, it hashes the surrounding lattice cell through the
 * permutation, blends eight corner values and passes the result to writeSample. Static counters
 * and helpers that release or soft-flush shared caches sit alongside.
 */
import java.util.Random;

abstract class NoiseTextureGenerator {
	private short[] powers;
	private int scaleY;
	private int scaleX;
	static int seedCount;
	private int frequencyX;
	private int seed;
	private short[] permutation;
	static int resetCount;
	static int interpolateCount;
	int bitCount;
	static int rebuildCount;
	static OutgoingPacket outgoingPacket;
	static int powersCount;
	static ClearKeyEvents[] clearKeyEvents;
	// Pending value requests handled by GlIndexBuffer.processPendingEntries (FaceBuffer.entryCount used).
	static PendingEntry[] pendingEntries;

	static {
		powersCount = 0;
		rebuildCount = 0;
		resetCount = 0;
		seedCount = 0;
		interpolateCount = 0;
		NoiseTextureGenerator.clearKeyEvents = new ClearKeyEvents[50];
		outgoingPacket = new OutgoingPacket(1, -1);
	}

	/**
	 * Nulls both static references; any b other than 37 also runs clearCaches(74).
	 */
	public static void clearStatics(final byte b) {
		NoiseTextureGenerator.clearKeyEvents = null;
		NoiseTextureGenerator.outgoingPacket = null;
		if (b != 37) {
			clearCaches((byte) 74);
		}
	}

	abstract void flushRow(final byte check);

	private final void initPermutation(final int i) {
		++NoiseTextureGenerator.seedCount;
		final Random random = new Random(this.seed);
		for (int i2 = 0; i2 < 256; ++i2) {
			this.permutation[i2] = (short) i2;
		}
		for (int i3 = 0; i3 < 256; ++i3) {
			final int slot = 255 - i3;
			final int swapIndex = PermutationUtil.randomIndex((byte) (-120), slot, random);
			final short s = this.permutation[swapIndex];
			this.permutation[swapIndex] = this.permutation[slot];
			// Each value settled at slot is also copied to slot + 256. All entries hold values
			// 0..255, so a lookup at a hash plus a byte index, at most 255 + 255 = 510, stays
			// inside the table.
			this.permutation[256 + slot] = (this.permutation[slot] = s);
		}
		if (i >= -82) {
			this.writeSample((byte) (-24), 76, -12);
		}
	}

	/**
	 * Soft-flushes five shared caches; any b other than -106 also drops outgoingPacket.
	 */
	static final void clearCaches(final byte b) {
		++NoiseTextureGenerator.resetCount;
		ArchiveCache.sharedCache.flushSoft(false);
		ObjectTable.objectCache.flushSoft(false);
		OpcodeTable51.cache.flushSoft(false);
		SceneCacheHolder.cache.flushSoft(false);
		FontCache.cache.flushSoft(false);
		if (b != -106) {
			NoiseTextureGenerator.outgoingPacket = null;
		}
	}

	abstract void writeSample(final byte check, final int octave, final int noise);

	abstract void resetAccumulator(final byte check);

	private final void initPowers(final byte b) {
		++NoiseTextureGenerator.powersCount;
		this.powers = new short[this.bitCount];
		for (int i = 0; this.bitCount > i; ++i) {
			// With bitCount 5 this gives 1, 2, 4, 8, 16 as the per-octave frequency multipliers.
			this.powers[i] = (short) Math.pow(2.0, i);
		}
		if (b != -89) {
			this.generateNoise(-107, -26, -35, -9);
		}
	}

	// 12-bit fixed-point gradient noise over a width x height x depth grid; every octave goes to writeSample,
	// every grid point ends with flushRow.
	final void generateNoise(final int depth, final int height, final int width, final int check) {
		++NoiseTextureGenerator.interpolateCount;
		if (check != -23747) {
			this.frequencyX = -113;
		}
		final int[] widthSteps = new int[width];
		final int[] heightSteps = new int[height];
		// Grid positions are fractions of 4096; width 8 gives 0, 512, ..., 3584, so the last point
		// stays below one full period.
		for (int j = 0; width > j; ++j) {
			widthSteps[j] = (j << 12) / width;
		}
		final int[] depthSteps = new int[depth];
		for (int k = 0; height > k; ++k) {
			heightSteps[k] = (k << 12) / height;
		}
		for (int l = 0; depth > l; ++l) {
			depthSteps[l] = (l << 12) / depth;
		}
		this.resetAccumulator((byte) (-74));
		for (int z = 0; z < depth; ++z) {
			for (int y = 0; y < height; ++y) {
				for (int x = 0; width > x; ++x) {
					for (int octave = 0; this.bitCount > octave; ++octave) {
						final int octaveScale = this.powers[octave] << 12;
						final int zPos = depthSteps[z] * octaveScale >> 12;
						// Periods are counted in lattice cells as scale * 2^octave; scaleY sets
						// the x period and scaleX the y period, matching how xFixed and yFixed are
						// formed below.
						final int yPeriod = this.scaleX * octaveScale >> 12;
						final int xPos = octaveScale * widthSteps[x] >> 12;
						final int yPos = octaveScale * heightSteps[y] >> 12;
						final int xPeriod = this.scaleY * octaveScale >> 12;
						final int zPeriod = octaveScale * this.frequencyX >> 12;
						final int zFixed = zPos * this.frequencyX;
						final int yFixed = yPos * this.scaleX;
						final int xFixed = xPos * this.scaleY;
						final int xCell = xFixed >> 12;
						final int xCellNext = 1 + xCell;
						final int xIndex = xCell & 0xFF;
						final int yCell = yFixed >> 12;
						final int yCellNext = yCell + 1;
						final int zCell = zFixed >> 12;
						final int yIndex = yCell & 0xFF;
						final int zCellNext = zCell + 1;
						final int zFrac = zFixed & 0xFFF;
						// Next-cell indices wrap to 0 at the period, so the noise tiles. For
						// example, with scaleY 8, octave 0, width 8 and x 7: xFixed = 3584 * 8 =
						// 28672, xCell is 7, and xCellNext 8 reaches xPeriod 8 and wraps to 0.
						final int zIndexNext = (zCellNext < zPeriod) ? (zCellNext & 0xFF) : 0;
						final int yIndexNext = (yPeriod <= yCellNext) ? 0 : (yCellNext & 0xFF);
						final int zIndex = zCell & 0xFF;
						final int xIndexNext = (xPeriod <= xCellNext) ? 0 : (xCellNext & 0xFF);
						final int xFrac = xFixed & 0xFFF;
						final int yFrac = yFixed & 0xFFF;
						final short zHashNext = permutation[zIndexNext];
						// sinTable, indexed by each 12-bit fraction, supplies that axis's
						// interpolation weight.
						final int yFade = TrigTables.sinTable[yFrac];
						final int yFracNeg = -4096 + yFrac;
						final int xFracNeg = xFrac - 4096;
						final int xFade = TrigTables.sinTable[xFrac];
						final short zHash = permutation[zIndex];
						final int zFracNeg = -4096 + zFrac;
						final int zFade = TrigTables.sinTable[zFrac];
						final short hashNextZNextY = permutation[zHashNext + yIndexNext];
						final short hashNextY = permutation[yIndexNext - -zHash];
						final short hash = permutation[zHash + yIndex];
						final short hashNextZ = permutation[zHashNext + yIndex];
						// Each corner value comes from rotateOffset, using that corner's offsets
						// (frac, or frac - 4096 on the far side) and its hashed permutation entry.
						// Corner pairs are blended along x with xFade.
						final int corner000 = SceneEntityRotation.rotateOffset(yFrac, zFrac, xFrac, permutation[hash + xIndex], (byte) (-98));
						final int edge00 = (xFade * (-corner000 + SceneEntityRotation.rotateOffset(yFrac, zFrac, xFracNeg, permutation[xIndexNext - -hash], (byte) (116))) >> 12) + corner000;
						final int corner010 = SceneEntityRotation.rotateOffset(yFracNeg, zFrac, xFrac, permutation[xIndex - -hashNextY], (byte) (64));
						final int edge01 = (xFade * (SceneEntityRotation.rotateOffset(yFracNeg, zFrac, xFracNeg, permutation[xIndexNext + hashNextY], (byte) (-67)) - corner010) >> 12) + corner010;
						final int corner001 = SceneEntityRotation.rotateOffset(yFrac, zFracNeg, xFrac, permutation[hashNextZ + xIndex], (byte) (-115));
						// Edge pairs are then blended along y with yFade, and the two faces along
						// z with zFade, inside writeSample's argument.
						final int face0 = ((-edge00 + edge01) * yFade >> 12) + edge00;
						final int edge10 = (xFade * (SceneEntityRotation.rotateOffset(yFrac, zFracNeg, xFracNeg, permutation[xIndexNext + hashNextZ], (byte) (106)) - corner001) >> 12) + corner001;
						final int corner011 = SceneEntityRotation.rotateOffset(yFracNeg, zFracNeg, xFrac, permutation[hashNextZNextY + xIndex], (byte) (-66));
						// -116 satisfies the b < -93 test in NoiseRenderer.writeSample.
						this.writeSample((byte) (-116), octave, ((-face0 + ((yFade * (((SceneEntityRotation.rotateOffset(yFracNeg, zFracNeg, xFracNeg, permutation[xIndexNext - -hashNextZNextY], (byte) (-56)) - corner011) * xFade >> 12) + corner011 + -edge10) >> 12) + edge10)) * zFade >> 12) + face0);
					}
					// 92 is the byte NoiseRenderer.flushRow expects; any other value would run
					// shutdown.
					this.flushRow((byte) 92);
				}
			}
		}
	}

	/**
	 * The -89 and -91 arguments skip the branches that would call generateNoise and writeSample.
	 * Those calls would otherwise run before a subclass constructor has set its own fields.
	 */
	NoiseTextureGenerator(final int seed, final int bitCount, final int scaleY, final int scaleX, final int frequencyX) {
		this.permutation = new short[512];
		this.scaleY = 4;
		this.frequencyX = 4;
		this.seed = 0;
		this.bitCount = 4;
		this.scaleX = 4;
		this.frequencyX = frequencyX;
		this.bitCount = bitCount;
		this.seed = seed;
		this.scaleY = scaleY;
		this.scaleX = scaleX;
		this.initPowers((byte) (-89));
		this.initPermutation(-91);
	}
}
