/**
 * Converts 8-bit audio from one sample rate to another with a windowed-sinc polyphase filter, and
 * maps sample positions by the same ratio. The constructor reduces both rates by their gcd and
 * builds one 14-tap row of fixed-point weights per input phase. resample then spreads each input
 * byte over 14 output slots using the current phase's row, and scaleInput and scaleOutput map
 * positions through outputRate/inputRate. When the rates are equal the table stays null, and
 * resample, scaleInput and scaleOutput return their input unchanged. It also holds static helpers
 * for picking a dominant axis and removing a scene entity from a tile.
 */
final class AudioResampler {

	private int outputRate;
	private int inputRate;
	static int directionCalls;
	private int[][] coefficients;
	static int scaleOutputCalls;
	static int resampleCalls;
	static int scaleInputCalls;
	static KeyedCache configKeys = new KeyedCache(260);

	final int scaleOutput(int check, int scaledOutput) {
		if (this.coefficients != null) {
			// The long product keeps large positions from overflowing; e.g. 22050 to 44100 reduces
			// to 1 to 2, so 1000 becomes 2000.
			scaledOutput = (int)((long) scaledOutput * this.outputRate / this.inputRate);
		}
		scaleOutputCalls++;
		if (check < 100) {
			this.coefficients = null;
		}
		return scaledOutput;
	}

	AudioResampler(int inputRate, int outputRate) {
		// Equal rates leave coefficients null, which the other methods take as pass-through.
		if (outputRate == inputRate) {
			return;
		}
		// Reducing by the gcd keeps the table small, one row per reduced input rate: 22050 to
		// 44100 gives 1 row, 44100 to 22050 gives 2.
		int gcd = NumberUtils.gcd(inputRate, (byte) -108, outputRate);
		inputRate /= gcd;
		outputRate /= gcd;
		this.inputRate = inputRate;
		this.coefficients = new int[inputRate][14];
		this.outputRate = outputRate;
		// windowed sinc filter, one row of 14 taps per input phase
		for (int phase = 0; inputRate > phase; phase++) {
			int[] coefficients = this.coefficients[phase];
			// The kernel peak sits at tap 6 plus the fractional offset phase/inputRate, so each
			// row is the same kernel shifted by part of a sample.
			double center = 6.0D + (double) phase / inputRate;
			int firstCoefficient = (int)Math.floor(-7.0D + center + 1.0D);
			if(firstCoefficient < 0) {
				firstCoefficient = 0;
			}
			// Taps are kept within 7 of the center and inside 0..13; for phase 0 the center is
			// 6.0, giving taps 0 to 12, and other phases reach tap 13.
			int lastCoefficient = (int)Math.ceil(7.0D + center);
			if (lastCoefficient > 14) {
				lastCoefficient = 14;
			}
			double ratio = (double) outputRate / inputRate;
			for (int coefficientIndex = firstCoefficient; coefficientIndex < lastCoefficient; coefficientIndex++) {
				// Upsampling cuts off at the input's Nyquist rate (the sinc widened by ratio, gain 1);
				// downsampling at the output's (gain ratio).
				double offset = Math.PI * (coefficientIndex - center) * Math.min(1.0D, 1.0D / ratio);
				double coefficient = Math.min(ratio, 1.0D);
				// Near zero sin(x)/x is left at its limit of 1, which avoids a division by zero.
				if (offset < -1.0E-4D || offset > 1.0E-4D) {
					coefficient *= Math.sin(offset) / offset;
				}
				// A 0.54 + 0.46 cos window tapers the taps further from the center.
				coefficient *= 0.54D + 0.46D * Math.cos(0.2243994752564138D * (coefficientIndex - center));
				// Stored as fixed point with 16 fractional bits, rounded to nearest, so a gain of
				// 1.0 becomes 65536.
				coefficients[coefficientIndex] = (int)Math.floor(65536.0D * coefficient + 0.5D);
			}
		}
	}

	static final int dominantAxis(byte check, float x, float y, float z) {
		directionCalls++;
		if (check != -32) {
			return 34;
		}
		// Returns 0/1 when y dominates (positive/negative), 2/3 for z and 4/5 for x; ties fall
		// through to x, e.g. (1, 1, 0) gives 4.
		float ax = x < 0.0F ? -x : x;
		float ay = y < 0.0F ? -y : y;
		float az = z < 0.0F ? -z : z;
		if (ax < ay && ay > az) {
			return y > 0.0F ? 0 : 1;
		}
		if (az > ax && az > ay) {
			return z > 0.0F ? 2 : 3;
		}
		return x > 0.0F ? 4 : 5;
	}

	static final void removeLocsAt(int level, int x, int y, Class clazz) {
		// A tile with no grid entry has nothing to remove.
		SceneTile tile = SceneTileGrid.tiles[level][x][y];
		if (tile == null) {
			return;
		}
		for (ViewState renderable = tile.viewStates; renderable != null; renderable = renderable.next) {
			SceneEntity loc = renderable.entity;
			// Only the first matching entity whose origin is this tile is removed; entities that
			// only overlap it are skipped.
			if (clazz.isAssignableFrom(loc.getClass()) && loc.minX == x && loc.minY == y) {
				LocRemover.remove((SceneObject) loc);
				break;
			}
		}
	}

	public static void release(int check) {
		configKeys = null;
		if (check <= 89 && check != -97) {
			release(-97);
		}
	}

	final byte[] resample(int check, byte[] samples) {
		resampleCalls++;
		if (this.coefficients != null) {
			// The 14 extra slots let the last input's 14 taps land without running past the end.
			int outLength = 14 + (int)((long) samples.length * this.outputRate / this.inputRate);
			int[] upsampled = new int[outLength];
			int outputPosition = 0;
			int phase = 0;
			for (int pointNumber = 0; samples.length > pointNumber; pointNumber++) {
				byte point = samples[pointNumber];
				int[] coefficients = this.coefficients[phase];
				for (int index = 0; index < 14; index++) {
					// Each input byte is added into 14 consecutive outputs starting at
					// outputPosition, weighted by its phase's row.
					upsampled[outputPosition + index] += point * coefficients[index];
				}
				// Phase gains outputRate per input; whole multiples of inputRate move the output
				// position and the remainder is the next phase. For inputRate 2 and outputRate 1
				// the phase goes 0, 1, 0 with advances 0 and 1, so two inputs make one output
				// step.
				int nextPhase = phase + this.outputRate;
				int advance = nextPhase / this.inputRate;
				phase = nextPhase - this.inputRate * advance;
				outputPosition += advance;
			}
			samples = new byte[outLength];
			for (int pointNumber = 0; pointNumber < outLength; pointNumber++) {
				// Adding 32768 before the shift rounds the fixed-point sum to nearest, since +
				// binds tighter than >>; the result is then clamped to the byte range.
				int value = 32768 + upsampled[pointNumber] >> 16;
				if (value < -128) {
					samples[pointNumber] = -128;
				} else if (value <= 127) {
					samples[pointNumber] = (byte) value;
				} else {
					samples[pointNumber] = 127;
				}
			}
		}
		int ignored = 16 / ((check - 45) / 48);
		return samples;
	}

	final int scaleInput(int input, int token) {
		if (this.coefficients != null) {
			// The +6 matches the six-tap offset of the filter center, where each input's peak
			// lands.
			input = 6 + (int)((long) input * this.outputRate / this.inputRate);
		}
		scaleInputCalls++;
		if (token != -23441) {
			this.inputRate = -98;
		}
		return input;
	}
}
