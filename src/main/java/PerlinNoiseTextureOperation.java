/**
 * Produces tileable fractal gradient noise one row at a time, in 12-bit fixed point with 4096 as
 * one unit. readParameter stores the settings. reset then builds waveTable from waveformIndex,
 * derives per-octave falloffs and frequency multipliers, and trims negligible top octaves, so it
 * must run before rows are generated. getMonochromeRow fills a row only when the cache is dirty,
 * through synthesize. synthesize sums one octave per harmonic, doubling the frequency each time,
 * and calls interpolateWave for every sample. decompress is a separate helper that unpacks a
 * length-prefixed block, either stored as is or compressed.
 */
final class PerlinNoiseTextureOperation extends TextureOperation
{
    /**
     * Per-octave amplitude with 4096 as 1.0, either read from the stream or derived from detune.
     */
    private short[] harmonicFalloff;
    /**
     * Permutation bytes: lookups add two indices masked to 0..255, reaching 255+255 = 510, so the
     * table needs at least 511 entries.
     */
    private byte[] waveTable;
    static int blendCount;
    static CacheEntry[] waveCache = new CacheEntry[14];
    /**
     * When positive this is the per-octave falloff ratio in 4096ths; when negative, explicit
     * falloffs were read from the stream instead.
     */
    int detune;
    int harmonicCount;
    int waveformIndex;
    static int phaseOffset;
    /**
     * cycleStep and cycleLength are the lattice cell counts across and down at the base octave;
     * neighbour cells wrap at these counts so the tile repeats seamlessly.
     */
    int cycleStep;
    int cycleLength;
    private short[] harmonicMultipliers;
    /**
     * When set, the final octave halves the summed output and centres it on 2048.
     */
    boolean blendLast;
    static int resetCount;
    static int generateCount;
    static int synthCount;
    static int decodeCount;
    static int buildCount;
    static int readCount;
    static InterfaceDefinition definition;

    @Override
    final void reset(byte check) {
        waveTable = PermutationTables.create(waveformIndex, 84);
        resetCount++;
        // Harmonics are rebuilt only on this branch. The loop then drops trailing octaves whose
        // falloff lies within plus or minus 8, stops at the first larger one, and never removes
        // octave 0. With detune 64 the falloffs are 4096, 64, 1 and 0, so octaves 3 and 2 go and
        // harmonicCount becomes 2.
        if (check < -51) {
            buildHarmonics(2);
            for (int i = harmonicCount - 1; i >= 1; i--) {
                short falloff = harmonicFalloff[i];
                if (falloff <= 8 && falloff >= -8)
                    harmonicCount--;
                else
                    return;
            }
        }
    }

    @Override
    final int[] getMonochromeRow(byte check, int i) {
        generateCount++;
        int dummy = -123 % ((check - 56) / 41);
        int[] values = monoCache.getRow(i, (byte) 26);
        if (monoCache.dirty) {
            int[] target = values;
            int rowIndex = i;
            int rowCheck = 4095;
            synthesize(target, rowIndex, rowCheck);
        }
        return values;
    }

    final void synthesize(int[] values, int y, int check) {
        synthCount++;
        int scaledY = TextureColumns.yPositions[y] * cycleLength;
        if (check != 4095)
            buildHarmonics(81);
        if (harmonicCount == 1) {
            // frequency is the octave multiplier in fixed point; rowWrap and columnWrap are the
            // cell counts down and across at this frequency, after which the neighbour cell wraps
            // to 0.
            int frequency = harmonicMultipliers[0] << 12;
            int amplitude = harmonicFalloff[0];
            int rowWrap = frequency * cycleLength >> 12;
            int columnWrap = cycleStep * frequency >> 12;
            int position = scaledY * frequency >> 12;
            // Integer lattice row and its 12-bit fraction; the fraction selects the fade weight
            // between this row and the next.
            int cell = position >> 12;
            int nextCell = 1 + cell;
            if (nextCell >= rowWrap)
                nextCell = 0;
            int fraction = position & 0xfff;
            // Row permutation entries are later added to column indices in interpolateWave to pick
            // each corner's gradient.
            int rowOffset = waveTable[cell & 0xff] & 0xff;
            int nextRowOffset = waveTable[nextCell & 0xff] & 0xff;
            int fade = FadeCurve.values[fraction];
            if (blendLast) {
                for (int x = 0; TextureColumns.width > x;
                     x++) {
                    int sampleX = (frequency
                                 * (TextureColumns.xPositions[x] * cycleStep)
                                 >> 12);
                    int noise = interpolateWave(50, nextRowOffset, fade, columnWrap, rowOffset,
                                                sampleX, fraction);
                    int scaled = amplitude * noise >> 12;
                    // Halving and adding 2048 moves signed noise into a range centred on the
                    // midpoint.
                    int blended = (scaled >> 1) + 2048;
                    values[x] = blended;
                }
            } else {
                for (int x = 0; TextureColumns.width > x;
                     x++) {
                    int product
                        = TextureColumns.xPositions[x] * cycleStep * frequency;
                    int sampleX = product >> 12;
                    int noise = interpolateWave(-80, nextRowOffset, fade, columnWrap,
                                                rowOffset, sampleX, fraction);
                    int scaled = noise * amplitude >> 12;
                    values[x] = scaled;
                }
            }
        } else {
            // Octave 0 writes values directly; later octaves add onto them.
            int firstFalloff = harmonicFalloff[0];
            if (firstFalloff > 8 || firstFalloff < -8) {
                int frequency = harmonicMultipliers[0] << 12;
                int columnWrap = frequency * cycleStep >> 12;
                int rowWrap = cycleLength * frequency >> 12;
                int position = frequency * scaledY >> 12;
                int cell = position >> 12;
                int nextCell = cell + 1;
                int fraction = position & 0xfff;
                if (nextCell >= rowWrap)
                    nextCell = 0;
                int fade = FadeCurve.values[fraction];
                int rowOffset = waveTable[cell & 0xff] & 0xff;
                int nextRowOffset = waveTable[nextCell & 0xff] & 0xff;
                for (int x = 0; TextureColumns.width > x;
                     x++) {
                    int sampleX = (frequency
                                 * (cycleStep * TextureColumns.xPositions[x])
                                 >> 12);
                    int noise = interpolateWave(check - 4077, nextRowOffset, fade,
                                                columnWrap, rowOffset, sampleX, fraction);
                    int scaled = firstFalloff * noise >> 12;
                    values[x] = scaled;
                }
            }
            for (int octave = 1; octave < harmonicCount; octave++) {
                int octaveFalloff = harmonicFalloff[octave];
                if (octaveFalloff > 8 || octaveFalloff < -8) {
                    int frequency = harmonicMultipliers[octave] << 12;
                    // With multiplier 2 (frequency 8192) and cycleLength 4, rowWrap = 8192*4>>12 =
                    // 8 rows before nextCell wraps to 0.
                    int rowWrap = frequency * cycleLength >> 12;
                    int columnWrap = cycleStep * frequency >> 12;
                    int position = scaledY * frequency >> 12;
                    int cell = position >> 12;
                    int nextCell = 1 + cell;
                    int fraction = position & 0xfff;
                    if (nextCell >= rowWrap)
                        nextCell = 0;
                    int fade = FadeCurve.values[fraction];
                    int rowOffset = waveTable[cell & 0xff] & 0xff;
                    int nextRowOffset = waveTable[nextCell & 0xff] & 0xff;
                    // For the final octave with blendLast, the running sum plus this contribution
                    // is halved and 2048 added: a sum of 1000 and a contribution of 200 gives 2048
                    // + 600 = 2648.
                    if (blendLast && octave == harmonicCount - 1) {
                        for (int x = 0; TextureColumns.width > x;
                             x++) {
                            int product = (TextureColumns.xPositions[x]
                                         * cycleStep * frequency);
                            int sampleX = product >> 12;
                            int noise
                                = interpolateWave(check ^ 0xfe0, nextRowOffset, fade,
                                                  columnWrap, rowOffset, sampleX, fraction);
                            int scaled = octaveFalloff * noise >> 12;
                            int blended = values[x] + scaled >> 1;
                            values[x] = 2048 + blended;
                        }
                    } else {
                        for (int x = 0; TextureColumns.width > x;
                             x++) {
                            int sampleX
                                = (frequency
                                   * (cycleStep * TextureColumns.xPositions[x])
                                   >> 12);
                            int noise = interpolateWave(76, nextRowOffset, fade,
                                                        columnWrap, rowOffset, sampleX,
                                                        fraction);
                            values[x] += octaveFalloff * noise >> 12;
                        }
                    }
                }
            }
        }
    }

    static final byte[] decompress(byte check, byte[] compressed) {
        decodeCount++;
        StreamBuffer buffer = new StreamBuffer(compressed);
        int dummy = 76 % ((-21 - check) / 48);
        // A negative stored length, or one above DirectionTables.unusedOffset when that is
        // nonzero, raises RuntimeException before anything is allocated.
        int type = buffer.readUnsignedByte();
        int length = buffer.readInt();
        if (length < 0 || (DirectionTables.unusedOffset != 0
                           && DirectionTables.unusedOffset < length))
            throw new RuntimeException();
        // Type 0 is stored uncompressed and copied out as is.
        if (type == 0) {
            byte[] data = new byte[length];
            buffer.read(8, 0, length, data);
            return data;
        }
        // Compressed types also carry their uncompressed size, checked against the same limit.
        int uncompressedLength = buffer.readInt();
        if (uncompressedLength < 0 || (DirectionTables.unusedOffset != 0
                                       && (DirectionTables.unusedOffset
                                           < uncompressedLength)))
            throw new RuntimeException();
        byte[] data = new byte[uncompressedLength];
        // Type 1 is decompressed from the original array by Decompressor; other types use the
        // single shared decompressor, and access to it is serialised by locking on it.
        if (type != 1) {
            synchronized (ImageCache.sharedDecompressor) {
                ImageCache.sharedDecompressor
                    .decompress((byte) -118, buffer, data);
            }
        } else
            Decompressor.decompress(data, uncompressedLength, compressed, length, 9);
        return data;
    }

    private final void buildHarmonics(int check) {
        buildCount++;
        // Without a positive detune, falloffs come only from the stream. Multipliers are built
        // only if those falloffs exist and their length equals harmonicCount, so opcode 1 must
        // precede opcode 2.
        if (detune <= 0) {
            if (harmonicFalloff != null
                && harmonicFalloff.length == harmonicCount) {
                harmonicMultipliers = new short[harmonicCount];
                for (int octave = 0; octave < harmonicCount; octave++)
                    harmonicMultipliers[octave]
                        = (short) ((int) Math.pow(2.0, (double) octave));
            }
        } else {
            harmonicMultipliers = new short[harmonicCount];
            harmonicFalloff = new short[harmonicCount];
            for (int octave = 0; harmonicCount > octave; octave++) {
                // Octave n gets 4096*(detune/4096)^n; the default 1638 yields 4096, 1638, 655 and
                // 261, with multipliers 1, 2, 4 and 8.
                harmonicFalloff[octave] = (short) (int) (4096.0
                                         * Math.pow(detune / 4096.0F, octave));
                harmonicMultipliers[octave]
                    = (short) ((int) Math.pow(2.0, octave));
            }
        }
        if (check != 2)
            decompress((byte) 3, null);
    }

    public PerlinNoiseTextureOperation() {
        super(0, true);
        detune = 1638;
        blendLast = true;
        harmonicCount = 4;
        cycleStep = 4;
        waveTable = new byte[512];
        cycleLength = 4;
        waveformIndex = 0;
    }

    @Override
    final void readParameter(int check, int opcode, StreamBuffer buffer) {
        if (check != 4095)
            decompress((byte) 114, null);
        int code = opcode;
        if (code != 0) {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 5) {
                                if (code == 6)
                                    cycleLength = buffer.readUnsignedByte();
                            } else
                                cycleStep = buffer.readUnsignedByte();
                        } else
                            waveformIndex = buffer.readUnsignedByte();
                    } else
                        cycleLength = cycleStep = buffer.readUnsignedByte();
                } else {
                    // Signed value: when negative, harmonicCount explicit falloffs follow, sized
                    // by whatever count was read before.
                    detune = buffer.readShort(2);
                    if (detune < 0) {
                        harmonicFalloff = new short[harmonicCount];
                        for (int octave = 0; harmonicCount > octave; octave++)
                            harmonicFalloff[octave]
                                = (short) buffer.readShort(2);
                    }
                }
            } else
                harmonicCount = buffer.readUnsignedByte();
        } else
            blendLast = buffer.readUnsignedByte() == 1;
        readCount++;
    }

    // Gradient noise for one sample: blends the four corner gradients horizontally, then by rowFade.
    private final int interpolateWave(int check, int nextRowOffset, int rowFade,
                                      int wrap, int rowOffset, int sampleX,
                                      int fraction) {
        blendCount++;
        // sampleX splits into a lattice column and its 12-bit fraction; the next column wraps to 0
        // at wrap so each octave tiles.
        int cell = sampleX >> 12;
        int nextCell = cell + 1;
        int cellFraction = sampleX & 0xfff;
        int cellIndex = cell & 0xff;
        if (wrap <= nextCell)
            nextCell = 0;
        // Offsets measured from the far row and far column are the fractions minus 4096, giving
        // the negative distances used at three of the corners.
        int fractionBelow = fraction - 4096;
        int cellFractionBelow = cellFraction - 4096;
        int nextCellIndex = nextCell & 0xff;
        // The low two bits of the permutation entry pick one of four diagonal gradients, so each
        // dot product is a signed sum of the column offset x and row offset y: 0 is x+y, 1 is y-x,
        // 2 is x-y, 3 is -x-y. For example, cellFraction 1024, fraction 2048 and gradient 1 give
        // 1024.
        int gradient00 = waveTable[cellIndex + rowOffset] & 0x3;
        int dummy = 1 % ((check - -23) / 35);
        int fade = FadeCurve.values[cellFraction];
        int dot00;
        if (gradient00 <= 1) {
            if (gradient00 == 0)
                dot00 = fraction + cellFraction;
            else
                dot00 = -cellFraction + fraction;
        } else if (gradient00 == 2)
            dot00 = -fraction + cellFraction;
        else
            dot00 = -cellFraction + -fraction;
        int gradient10 = 3 & waveTable[rowOffset + nextCellIndex];
        int dot10;
        if (gradient10 <= 1) {
            if (gradient10 == 0)
                dot10 = cellFractionBelow + fraction;
            else
                dot10 = fraction + -cellFractionBelow;
        } else if (gradient10 == 2)
            dot10 = -fraction + cellFractionBelow;
        else
            dot10 = -cellFractionBelow - fraction;
        // Fixed-point linear blend: with dot00 1024, dot10 -1024 and fade 2048, top = 1024 +
        // (-2048*2048>>12) = 0.
        int top
            = ((dot10 - dot00) * fade >> 12) + dot00;
        int gradient01 = waveTable[nextRowOffset + cellIndex] & 0x3;
        int dot01;
        if (gradient01 <= 1) {
            if (gradient01 == 0)
                dot01 = fractionBelow + cellFraction;
            else
                dot01 = fractionBelow + -cellFraction;
        } else if (gradient01 == 2)
            dot01 = -fractionBelow + cellFraction;
        else
            dot01 = -cellFraction + -fractionBelow;
        int gradient11 = 3 & waveTable[nextRowOffset + nextCellIndex];
        int dot11;
        if (gradient11 > 1) {
            if (gradient11 == 2)
                dot11 = -fractionBelow + cellFractionBelow;
            else
                dot11 = -cellFractionBelow + -fractionBelow;
        } else if (gradient11 == 0)
            dot11 = cellFractionBelow + fractionBelow;
        else
            dot11 = -cellFractionBelow + fractionBelow;
        int bottom
            = ((dot11 - dot01) * fade >> 12) + dot01;
        int result
            = top - -(rowFade
                        * (-top + bottom) >> 12);
        return result;
    }

    public static void clearStatics(byte check) {
        if (check >= -79)
            waveCache = null;
        definition = null;
        waveCache = null;
    }
}
