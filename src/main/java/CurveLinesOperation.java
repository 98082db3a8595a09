/**
 * Produces a two-level line texture in which each pixel of a row is 4096 when either of two band
 * tests passes and 0 otherwise. Column and row positions are centred on zero, offset by four phase
 * parameters and wrapped into -2048..2048. isInRangeX tests one pair's sum against a half-width
 * taken from the cosine table at their difference, and isInRangeY tests the other pair's
 * difference against a half-width taken from the cosine at their sum. readParameter sets the
 * offsets, angle scale, strength and wavelength that both tests use.
 */
final class CurveLinesOperation extends TextureOperation {
	private int phaseX = 2048;
	static int decodeCalls;
	static int resetCalls;
	private int wavelength;
	private int phaseY;
	/**
	 * angleScale and wavelength both divide in each range test, so a 0 read for either makes those
	 * tests throw ArithmeticException.
	 */
	private int angleScale = 12288;
	static int[] table;
	static int lastFrame;
	private int offsetX;
	private int strength;
	static int checkCalls;
	private int offsetY;
	static int xRangeCalls;

	static {
		new NamedValue("", 73);
	}

	static ChatHistoryManager chatHistoryManager = new ChatHistoryManager();
	static int renderCount;
	static int[] thresholds = new int[] { 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
			99, 99, 99, 99, 99, 99, 120 };

	public CurveLinesOperation() {
		super(0, true);
		phaseY = 0;
		strength = 4096;
		wavelength = 8192;
		offsetY = 0;
		offsetX = 2048;
	}

	@Override
	final void readParameter(int index, int param, StreamBuffer buffer) {
		int paramId = param;
		if (paramId != 0) {
			if (paramId != 1) {
				if (paramId != 2) {
					if (paramId != 3) {
						if (paramId != 4) {
							if (paramId != 5) {
								if (paramId == 6)
									wavelength = buffer.readUnsignedShort();
							} else
								strength = buffer.readUnsignedShort();
						} else
							angleScale = buffer.readUnsignedShort();
					} else
						phaseX = buffer.readUnsignedShort();
				} else
					phaseY = buffer.readUnsignedShort();
			} else
				offsetY = buffer.readUnsignedShort();
		} else
			offsetX = buffer.readUnsignedShort();
		decodeCalls++;
		if (index != 4095)
			isInRangeY(-60, true, -51);
	}

	private final boolean isInRangeX(byte guard, int first, int second) {
		if (guard != -101)
			readParameter(-118, 116, null);
		xRangeCalls++;
		// The difference, scaled by angleScale/4096, picks one of 256 cosine entries. The entry is
		// divided by angleScale and wavelength in 4096 fixed point and then scaled by strength,
		// giving the band's half-width.
		int offset = (first - second) * angleScale >> 12;
		int ratio = ((CosineTextureOperation.cosineTable[0xff & offset * 255 >> 12] << 12) / angleScale << 12)
				/ wavelength;
		int extent = strength * ratio >> 12;
		// Passes when first + second lies strictly inside -extent..extent.
		if (extent > second - -first && -extent < first + second)
			return true;
		return false;
	}

	@Override
	final int[] getMonochromeRow(byte mode, int row) {
		renderCount++;
		int[] result = monoCache.getRow(row, (byte) 26);
		int unused = 16 / ((56 - mode) / 41);
		if (monoCache.dirty) {
			int baseAngle = TextureColumns.yPositions[row] - 2048;
			for (int col = 0; TextureColumns.width > col; col++) {
				int colAngle = -2048 + TextureColumns.xPositions[col];
				int xAngle = offsetX + colAngle;
				// Each coordinate is wrapped into -2048..2048: with colAngle 1900 and offsetX
				// 2048, xAngle 3948 becomes -148.
				int xWrapped = xAngle < -2048 ? xAngle - -4096 : xAngle;
				int xNorm = xWrapped <= 2048 ? xWrapped : xWrapped - 4096;
				int yAngle = baseAngle - -offsetY;
				int yWrapped = yAngle >= -2048 ? yAngle : 4096 + yAngle;
				int yNorm = yWrapped <= 2048 ? yWrapped : yWrapped - 4096;
				int zAngle = colAngle + phaseY;
				int zWrapped = zAngle < -2048 ? zAngle - -4096 : zAngle;
				int zNorm = zWrapped <= 2048 ? zWrapped : zWrapped - 4096;
				int wAngle = phaseX + baseAngle;
				int wWrapped = wAngle < -2048 ? 4096 + wAngle : wAngle;
				int wNorm = wWrapped > 2048 ? -4096 + wWrapped : wWrapped;
				// A pixel is 0 only when both tests fail, so both bands show in the same texture.
				result[col] = !isInRangeX((byte) -101, yNorm, xNorm)
						&& !isInRangeY(zNorm, true, wNorm) ? 0 : 4096;
			}
		}
		return result;
	}

	private final boolean isInRangeY(int base, boolean skip, int value) {
		checkCalls++;
		int offset = (value - -base) * angleScale >> 12;
		if (!skip)
			isInRangeY(-32, true, 8);
		int ratio = ((CosineTextureOperation.cosineTable[0xff & offset * 255 >> 12] << 12) / angleScale << 12)
				/ wavelength;
		int extent = strength * ratio >> 12;
		// Passes when value - base lies strictly inside -extent..extent.
		if (value + -base < extent && -extent < -base + value)
			return true;
		return false;
	}

	@Override
	final void reset(byte mode) {
		RenderReset.resetState(0);
		resetCalls++;
		if (mode > -51)
			isInRangeY(-89, true, -94);
	}

	public static void releaseStatics(int expected) {
		if (expected != 2048)
			releaseStatics(2048);
		table = null;
		thresholds = null;
		chatHistoryManager = null;
	}
}
