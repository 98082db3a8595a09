/**
 * Resamples a single input by remapping each output pixel to a source column and row, chosen from
 * the octant of its angle around a centre point. The mono and colour paths both call
 * computeSampleIndex for each pixel. That method passes its result through the static
 * SampledColumn.index and SampledRow.index, so each pixel must read those values before the next
 * call overwrites them. readParameter decodes only the monochrome flag.
 */
final class TextureSampler extends TextureOperation {
    static OutgoingPacket outgoingOpcode;
    static int lastSampleIndex = -1;
    static float sampleScale;
    static int sampleOffset = 0;
    static int decodeTextureCallCount;
    static int sampleCallCount;
    static int sampleRowsCallCount;
    static int computeIndexCallCount;

    static {
        outgoingOpcode = new OutgoingPacket(18, 2);
    }

    public TextureSampler() {
        super(1, false);
    }

    /**
     * Picks the source column and row for the given position by the octant of its angle.
     */
    private final void computeSampleIndex(int offset, int column, int row) {
    	computeIndexCallCount++;
        // Callers pass an offset of -2048, so the angle is measured from position 2048 on both
        // axes. Because atan2 takes the x difference as its first argument, an angle of 0 means
        // the x position equals 2048.
        double angle = Math.atan2(TextureColumns.xPositions[column] - 2048,
                offset + TextureColumns.yPositions[row]);
        // Octant edges are multiples of pi/4. A boundary angle goes to the first branch that
        // matches, so an angle of exactly 0 takes the branch that mirrors the row and keeps the
        // column.
        if (angle >= -3.141592653589793 && angle <= -2.356194490192345) {
            SampledColumn.index = column;
            SampledRow.index = row;
        } else if (angle <= -1.5707963267948966 && angle >= -2.356194490192345) {
            SampledRow.index = column;
            SampledColumn.index = row;
        } else if (angle <= -0.7853981633974483 && angle >= -1.5707963267948966) {
            SampledRow.index = column;
            SampledColumn.index = -row + TextureColumns.width;
        } else if (angle <= 0.0F && angle >= -0.7853981633974483) {
            SampledRow.index = -row + TextureColumns.height;
            SampledColumn.index = column;
        } else if (angle >= 0.0F && angle <= 0.7853981633974483) {
            SampledColumn.index = -column + TextureColumns.width;
            SampledRow.index = -row + TextureColumns.height;
        } else if (angle >= 0.7853981633974483 && angle <= 1.5707963267948966) {
            SampledColumn.index = -row + TextureColumns.width;
            SampledRow.index = -column + TextureColumns.height;
        } else if (angle >= 1.5707963267948966 && angle <= 2.356194490192345) {
            SampledColumn.index = row;
            SampledRow.index = -column + TextureColumns.height;
        } else if (angle >= 2.356194490192345 && angle <= 3.141592653589793) {
            SampledColumn.index = -column + TextureColumns.width;
            SampledRow.index = row;
        }
        // The masks wrap the mirrored values. For example, width minus column 0 equals width and
        // is masked back into range.
        SampledColumn.index &= TextureColumns.widthMask;
        SampledRow.index &= TextureColumns.heightMask;
    }

    public static void clearOutgoingOpcode(int marker) {
    	if (marker == -1)
            outgoingOpcode = null;
    }
    
    /**
     * Output 3 by the texture width.
     */
    @Override
    final int[][] getColourRow(int y, byte salt) {
    	sampleRowsCallCount++;
		// The slot layout is rows 0, 1 and 2 for red, green and blue.
		int[][] colours = colourCache.getSlotImage(true, y);
		if (colourCache.changed) {
			int[] rs = colours[0];
			int[] gs = colours[1];
			int[] bs = colours[2];
			for (int x = 0; x < TextureColumns.width; x++) {
				computeSampleIndex(-2048, x, y);
				// A whole input row is fetched for each output pixel, because the source row can
				// differ from pixel to pixel.
				int[][] colours2
					= getColourInput(0, 74, SampledRow.index);
				rs[x] = colours2[0][SampledColumn.index];
				gs[x] = colours2[1][SampledColumn.index];
				bs[x] = colours2[2][SampledColumn.index];
			}
		}
		// throws ArithmeticException for some marker values
		int guard = -34 % ((-32 - salt) / 47);
		return colours;
	}

    @Override
    final void readParameter(int marker, int opcode, StreamBuffer buffer) {
    	decodeTextureCallCount++;
    	// Only opcode 0 is recognised. It sets monochrome when the byte is 1.
    	switch (opcode) {
            default :
                break;
            case 0 :
                monochrome = buffer.readUnsignedByte() == 1;
        }
        if (marker != 4095) {
            getMonochromeRow((byte) 54, 52);
        }
    }

    @Override
    final int[] getMonochromeRow(byte salt, int y) {
        // throws ArithmeticException for some marker values
        int guard = -40 % ((56 - salt) / 41);
        sampleCallCount++;
        int[] colours = monoCache.getRow(y, (byte) 26);
        // When the row is not dirty, the cached values are returned without sampling.
        if (monoCache.dirty) {
            for (int x = 0; x < TextureColumns.width;
				 x++) {
                computeSampleIndex(-2048, x, y);
                // The index fields are read right after computeSampleIndex sets them, before the
                // next iteration replaces them.
                colours[x] = getMonochromeInput(0, -1090477337, SampledRow.index)[SampledColumn.index];
            }
        }
        return colours;
    }
}
