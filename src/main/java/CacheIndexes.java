final class CacheIndexes {
	// Second luminance-alpha noise volume of the terrain textures, made by NoiseSetup.
	static byte[] secondaryData;
	// [plane][x][y] per tile corner of the scene, allocated with the scene tables
	static int[][][] tileCosts;
	static int[][][] mapColors;
	static int generation;
	static int loadCount;
	static OutgoingPacket outgoing;
	static CameraXState cameraX;
	static ConfigCache configCache;
	static Object lock;
	/** Sprite group id in index 8. */
	static int spriteFileId;

	/**
	 * Builds the palette once: 512 hue and saturation pairs times 128 brightness levels fill all
	 * 65536 entries. Below flags 112 the array stays zero and, being non-null, is never rebuilt.
	 */
	static final void buildPalette(int flags) {
		loadCount++;
		if (Palette.hslToRgb == null) {
			Palette.hslToRgb = new int[65536];
			// The exponent lies between 0.685 and 0.715.
			double d = 0.7 + (-0.015 + 0.03 * Math.random());
			int index = 0;
			int hueSaturation = 0;
			if (flags >= 112) {
				// Converts hue, saturation and brightness steps to RGB with a slightly random gamma.
				for (; hueSaturation < 512; hueSaturation++) {
					// The upper 6 bits pick one of 64 hues, shifted half a step. For example, 8
					// gives (1/64 + 1/128) * 360 = 8.4375 degrees.
					float hue = ((hueSaturation >> 3) / 64.0F + 0.0078125F) * 360.0F;
					// The low 3 bits give eight saturations, also shifted half a step, so 0 gives
					// 0.0625.
					float saturation = (hueSaturation & 0x7) / 8.0F + 0.0625F;
					for (int level = 0; level < 128; level++) {
						float brightness = level / 128.0F;
						float red = 0.0F;
						float green = 0.0F;
						float blue = 0.0F;
						float sectorPosition = hue / 60.0F;
						int sectorFloor = (int) sectorPosition;
						// Hue stays below 360, so the sector is always 0 to 5.
						int sector = sectorFloor % 6;
						float fraction = sectorPosition - sectorFloor;
						float p = brightness * (1.0F - saturation);
						float q = brightness * (-(fraction * saturation) + 1.0F);
						float t = brightness * (1.0F - (1.0F - fraction) * saturation);
						if (sector == 0) {
							red = brightness;
							green = t;
							blue = p;
						} else if (sector == 1) {
							green = brightness;
							red = q;
							blue = p;
						} else if (sector == 2) {
							blue = t;
							green = brightness;
							red = p;
						} else if (sector == 3) {
							green = q;
							red = p;
							blue = brightness;
						} else if (sector == 4) {
							red = t;
							blue = brightness;
							green = p;
						} else if (sector == 5) {
							green = p;
							red = brightness;
							blue = q;
						}
						red = (float) Math.pow(red, d);
						green = (float) Math.pow(green, d);
						blue = (float) Math.pow(blue, d);
						// Brightness peaks at 127/128, so each channel stays below 1 and the byte
						// at most 255.
						int redByte = (int) (red * 256.0F);
						int greenByte = (int) (green * 256.0F);
						int blueByte = (int) (blue * 256.0F);
						int rgb = redByte << 16 | greenByte << 8 | blueByte;
						// The top byte is set so every entry is fully opaque.
						Palette.hslToRgb[index++] = -16777216 | rgb;
					}
				}
			}
		}
	}

	/** Builds the colour palette afresh (a new software toolkit starts from it). */
	static final void flush(int flags) {
		Palette.hslToRgb = null;
		buildPalette(flags);
	}

	public static void release(int i) {
		configCache = null;
		mapColors = null;
		lock = null;
		outgoing = null;
		cameraX = null;
		int guard = -84 % ((i - -54) / 59);
	}

	static {
		outgoing = new OutgoingPacket(81, -1);
	}
}
