/**
 * Shifts the hue, saturation and lightness of each pixel in its colour input by steps read from
 * the stream, in fixed point where 4096 means 1.0. For each column, getColourRow calls rgbToHsl,
 * which leaves its results in the hue, saturation and lightness fields. It then adjusts and bounds
 * those fields and calls hslToRgb, which leaves its results in the out fields. The two conversions
 * pass data only through this instance state, so each pixel must run through both calls in order
 * before the next pixel starts.
 */
final class HslAdjustOperation extends TextureOperation {
    static int hslToRgbCalls;
    private int outGreen;
    static ClientInfo clientInfo;
    private int lightness;
    static int sampleCalls;
    static int rgbToHslCalls;
    private int saturation;
    private int outBlue;
    private int hueStep;
    private int lightnessStep;
    private int outRed;
    private int hue;
    private int saturationStep = 0;
    static int readCalls;

    // Fixed point values where 4096 stands for 1.0.
    private final void hslToRgb(int key, int lum, int hueIn, int satIn) {
        if (key != 23451) {
            clientInfo = null;
        }
        hslToRgbCalls++;
        // chroma is the largest output component: for lum 2048 and satIn 4096 it is 2048 * 8192 >>
        // 12 = 4096, and min is 2 * 2048 - 4096 = 0.
        int chroma = lum <= 2048 ? lum * (satIn + 4096) >> 12 : -(lum * satIn >> 12) + lum + satIn;
        if (chroma > 0) {
            int hueScaled = hueIn * 6;
            int min = lum - (-lum + chroma);
            int slope = (-min + chroma << 12) / chroma;
            // hueIn is below 4096 after wrapping, so hueScaled >> 12 gives a sector from 0 to 5,
            // and the remaining bits give the position within it; up rises from min and down falls
            // from chroma across the sector.
            int sector = hueScaled >> 12;
            int offset = (hueScaled + -(sector << 12)) * (slope * chroma >> 12) >> 12;
            int up = min - -offset;
            int down = -offset + chroma;
            int selector = sector;
            if (selector == 0) {
                outRed = min;
                outGreen = chroma;
                outBlue = up;
                return;
            }
            if (selector == 1) {
                outRed = min;
                outGreen = down;
                outBlue = chroma;
                return;
            }
            if (selector == 2) {
                outBlue = chroma;
                outRed = up;
                outGreen = min;
                return;
            }
            if (selector == 3) {
                outGreen = min;
                outRed = chroma;
                outBlue = down;
                return;
            }
            if (selector == 4) {
                outGreen = up;
                outRed = chroma;
                outBlue = min;
                return;
            }
            if (selector == 5) {
                outRed = down;
                outGreen = chroma;
                outBlue = min;
            }
        } else {
            // A chroma of zero or less means no spread between components, so all three outputs
            // equal the lightness.
            outRed = lum;
            outBlue = lum;
            outGreen = lum;
        }
    }

    @Override
    final int[][] getColourRow(int index, byte seed) {
        sampleCalls++;
        int[][] channels = colourCache.getSlotImage(true, index);
        int check = 72 % ((-32 - seed) / 47);
        if (colourCache.changed) {
            int[][] sourceChannels = getColourInput(0, 65, index);
            int[] sourceRed = sourceChannels[0];
            int[] sourceGreen = sourceChannels[1];
            int[] sourceBlue = sourceChannels[2];
            int[] channel0 = channels[0];
            int[] channel1 = channels[1];
            int[] channel2 = channels[2];
            for (int i = 0; i < TextureColumns.width; i++) {
                rgbToHsl(12288, sourceRed[i], sourceBlue[i], sourceGreen[i]);
                hue += hueStep;
                lightness += lightnessStep;
                saturation += saturationStep;
                // Hue is circular and wraps into 0 to 4095, while saturation and lightness are
                // clamped to 0 to 4096.
                while (hue < 0) {
                    hue += 4096;
                }
                while (hue >= 4096) {
                    hue -= 4096;
                }
                if (saturation < 0) {
                    saturation = 0;
                }
                if (saturation > 4096) {
                    saturation = 4096;
                }
                if (lightness < 0) {
                    lightness = 0;
                }
                if (lightness > 4096) {
                    lightness = 4096;
                }
                hslToRgb(23451, lightness, hue, saturation);
                channel0[i] = outGreen;
                channel1[i] = outBlue;
                channel2[i] = outRed;
            }
        }
        return channels;
    }

    private final void rgbToHsl(int key, int red, int blue, int green) {
        rgbToHslCalls++;
        int max = red <= green ? green : red;
        int min = green > red ? red : green;
        if (key != 12288) {
            lightnessStep = -64;
        }
        int maxAll = blue <= max ? max : blue;
        int minAll = blue < min ? blue : min;
        // Lightness is the midpoint of the largest and smallest components.
        lightness = (minAll - -maxAll) / 2;
        int delta = maxAll - minAll;
        if (delta > 0) {
            int dR = (-red + maxAll << 12) / delta;
            int dG = (-green + maxAll << 12) / delta;
            int dB = (-blue + maxAll << 12) / delta;
            // Pure red 4096, 0, 0 gives delta 4096 and dB 4096, so hue becomes (4096 + 20480) / 6
            // = 4096, which getColourRow wraps to 0; saturation is then 4096 * 4096 / 4096 = 4096.
            if (maxAll == red) {
                hue = green == minAll ? dB + 20480 : 4096 + -dG;
            } else if (maxAll != green) {
                hue = minAll == red ? dG + 12288 : -dR + 20480;
            } else {
                hue = blue == minAll ? 4096 - -dR : -dB + 12288;
            }
            hue /= 6;
        } else {
            hue = 0;
        }
        // At lightness 0 or 4096 the divisor would be zero, so saturation is set to 0 in those
        // cases.
        if (lightness > 0 && lightness < 4096) {
            saturation = (delta << 12) / (lightness > 2048 ? 8192 - lightness * 2 : 2 * lightness);
        } else {
            saturation = 0;
        }
    }

    public HslAdjustOperation() {
        super(1, false);
        // All three steps start at zero, so until parameters are read, colours go through the
        // conversion round trip without a shift.
        lightnessStep = 0;
        hueStep = 0;
    }

    @Override
    final void readParameter(int key, int id, StreamBuffer buffer) {
        readCalls++;
        int op = id;
        // Parameter 0 sets the hue step as a raw short, and parameters 1 and 2 set the saturation
        // and lightness steps from signed percentages: a byte of 50 gives (50 << 12) / 100 = 2048.
        // Other ids read nothing.
        if (op != 0) {
            if (op != 1) {
                if (op == 2) {
                    lightnessStep = (buffer.readByte(false) << 12) / 100;
                }
            } else {
                saturationStep = (buffer.readByte(false) << 12) / 100;
            }
        } else {
            hueStep = buffer.readShort(key ^ 0xffd);
        }
        if (key != 4095) {
            hue = -73;
        }
    }

    public static void reset(int seed) {
        clientInfo = null;
        int check = -14 % ((seed - 49) / 60);
    }
}
