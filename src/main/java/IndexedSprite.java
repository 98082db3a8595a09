/**
 * Holds one palette-indexed image: a row-major width×height array of palette indices, plus an
 * optional alpha byte per pixel, placed on a larger canvas by offsetX/offsetY above and to the
 * left and by paddingRight/paddingBottom on the other sides. The static loaders fetch bytes from
 * an OpcodeCache, and decodeSprites parses them into a group of sprites that share one palette.
 * The instance methods edit the image in place, by flipping, turning a quarter, padding, expanding
 * to the canvas or outlining. Each keeps the margins consistent, so the canvas size from
 * getFullWidth/getFullHeight stays fixed, except that rotate90 swaps it. Palette entries whose
 * colour is 0 are treated as transparent.
 */
final class IndexedSprite {
	/**
	 * Entry 0 is never read from the data and stays 0. Sprites decoded together share one array
	 * until a colour-adding method gives a sprite its own larger copy.
	 */
	int[] palette;

	int paddingBottom;

	int offsetX;

	int offsetY;

	int width;

	int height;

	int paddingRight;

	/**
	 * Null when the sprite was stored without alpha or when every decoded alpha byte was 0xff.
	 */
	byte[] alphaPixels;

	byte[] pixels;

	/**
	 * Returns null when the archive gives no data for the id; otherwise returns every sprite in
	 * the group.
	 */
	static final IndexedSprite[] loadSprites(OpcodeCache archive,
			int archiveId) {
		byte[] data = archive.readEntry((byte) 33, archiveId);
		if (data == null)
			return null;
		return decodeSprites(data);
	}

	/**
	 * The result covers the whole canvas, fullWidth×fullHeight, with margins left as 0. With
	 * alpha, the alpha byte shifted to the top 8 bits supplies opacity, even for index 0. Without
	 * it, any non-zero colour becomes fully opaque and a zero colour stays 0. With offsetX 2,
	 * offsetY 1 and a canvas width of 10, source row 0 starts at destination index 12.
	 */
	final int[] getPixels() {
		int fullWidth = getFullWidth();
		int fullHeight = getFullHeight();
		int[] pixels = new int[fullWidth * fullHeight];
		if (alphaPixels != null) {
			for (int y = 0; y < height; y++) {
				int srcIndex = y * width;
				int offset = offsetX + (y + offsetY) * fullWidth;
				for (int x = 0; x < width; x++)
					pixels[offset++] = palette[this.pixels[srcIndex] & 0xff] | alphaPixels[srcIndex++] << 24;
			}
		} else {
			for (int y = 0; y < height; y++) {
				int srcIndex = y * width;
				int dstIndex = offsetX + (y + offsetY) * fullWidth;
				for (int x = 0; x < width; x++) {
					int color = palette[this.pixels[srcIndex++] & 0xff];
					if (color != 0)
						pixels[dstIndex++] = color | ~0xffffff;
					else
						pixels[dstIndex++] = 0;
				}
			}
		}
		return pixels;
	}

	final int getFullHeight() {
		return height + offsetY + paddingBottom;
	}

	/**
	 * Fetches by archive and file id and keeps only the first decoded sprite; returns null when
	 * there is no data.
	 */
	static final IndexedSprite loadSprite(OpcodeCache archive, int archiveId,
			int fileId) {
		byte[] data = archive.getFile(archiveId, fileId);
		if (data == null)
			return null;
		return decodeSprites(data)[0];
	}

	/**
	 * Swaps row y with row height-1-y for the top half only. With height 5, rows 1↔3 and 0↔4 are
	 * swapped and row 2 stays put. The top and bottom margins are then exchanged so the image
	 * mirrors within its canvas.
	 */
	final void flipVertical() {
		byte[] pixels = this.pixels;
		if (alphaPixels == null) {
			for (int y = (height >> 1) - 1; y >= 0; y--) {
				int offset = y * width;
				int mirrorOffset = (height - 1 - y) * width;
				for (int x = -width; x < 0; x++) {
					byte pixel = pixels[offset];
					pixels[offset++] = pixels[mirrorOffset];
					pixels[mirrorOffset++] = pixel;
				}
			}
		} else {
			byte[] alphaPixels = this.alphaPixels;
			for (int y = (height >> 1) - 1; y >= 0; y--) {
				int offset = y * width;
				int mirrorOffset = (height - 1 - y) * width;
				for (int x = -width; x < 0; x++) {
					byte pixel = pixels[offset];
					pixels[offset] = pixels[mirrorOffset];
					pixels[mirrorOffset] = pixel;
					pixel = alphaPixels[offset];
					alphaPixels[offset++] = alphaPixels[mirrorOffset];
					alphaPixels[mirrorOffset++] = pixel;
				}
			}
		}
		int oldOffsetY = offsetY;
		offsetY = paddingBottom;
		paddingBottom = oldOffsetY;
	}

	/**
	 * Same source as loadSprites, but returns only the first sprite of the group.
	 */
	static final IndexedSprite loadFirstSprite(OpcodeCache archive,
			int archiveId) {
		byte[] data = archive.readEntry((byte) 33, archiveId);
		if (data == null)
			return null;
		return decodeSprites(data)[0];
	}

	static final IndexedSprite[] loadSpritesFromFile(OpcodeCache archive,
			int archiveId, int fileId) {
		byte[] data = archive.getFile(archiveId, fileId);
		if (data == null)
			return null;
		return decodeSprites(data);
	}

	/**
	 * Grows the image by up to amount on each side, taking space from the margins, so the canvas
	 * size is unchanged. New pixels are index 0. Nothing happens when the image already fills the
	 * canvas.
	 */
	final void pad(int amount) {
		int fullWidth = getFullWidth();
		int fullHeight = getFullHeight();
		if (width != fullWidth || height != fullHeight) {
			int left = amount;
			if (left > offsetX)
				left = offsetX;
			int right = amount;
			// right + offsetX + width > fullWidth holds exactly when right exceeds paddingRight,
			// so right is clamped to paddingRight. For example, amount 3 with paddingRight 1 gives
			// right 1.
			if (right + offsetX + width > fullWidth)
				right = fullWidth - offsetX - width;
			int top = amount;
			if (top > offsetY)
				top = offsetY;
			int bottom = amount;
			if (bottom + offsetY + height > fullHeight)
				bottom = fullHeight - offsetY - height;
			int newWidth = width + left + right;
			int newHeight = height + top + bottom;
			byte[] newPixels = new byte[newWidth * newHeight];
			if (alphaPixels == null) {
				for (int y = 0; y < height; y++) {
					int srcIndex = y * width;
					int dstIndex = left + (y + top) * newWidth;
					for (int x = 0; x < width; x++)
						newPixels[dstIndex++] = pixels[srcIndex++];
				}
			} else {
				byte[] newAlpha = new byte[newWidth * newHeight];
				for (int y = 0; y < height; y++) {
					int srcIndex = y * width;
					int dstIndex = left + (y + top) * newWidth;
					for (int x = 0; x < width; x++) {
						newAlpha[dstIndex] = alphaPixels[srcIndex];
						newPixels[dstIndex++] = pixels[srcIndex++];
					}
				}
				alphaPixels = newAlpha;
			}
			offsetX -= left;
			offsetY -= top;
			paddingRight -= right;
			paddingBottom -= bottom;
			width = newWidth;
			height = newHeight;
			pixels = newPixels;
		}
	}

	/**
	 * New row x is old column x read bottom to top, which is a clockwise quarter turn: old
	 * top-left (0,0) lands at new (height-1, 0). The margins rotate with it: bottom becomes left,
	 * left becomes top, top becomes right and right becomes bottom, and width and height swap.
	 */
	final void rotate90() {
		byte[] newPixels = new byte[width * height];
		int index = 0;
		if (alphaPixels == null) {
			for (int x = 0; x < width; x++) {
				for (int y = height - 1; y >= 0; y--)
					newPixels[index++] = pixels[x + y * width];
			}
			pixels = newPixels;
		} else {
			byte[] newAlpha = new byte[width * height];
			for (int x = 0; x < width; x++) {
				for (int y = height - 1; y >= 0; y--) {
					newPixels[index] = pixels[x + y * width];
					newAlpha[index++] = alphaPixels[x + y * width];
				}
			}
			pixels = newPixels;
			alphaPixels = newAlpha;
		}
		int oldOffsetY = offsetY;
		offsetY = offsetX;
		offsetX = paddingBottom;
		paddingBottom = paddingRight;
		paddingRight = oldOffsetY;
		int oldHeight = height;
		height = width;
		width = oldHeight;
	}

	/**
	 * Pixel data runs from the start of the array. A trailer is read backwards from the end:
	 * palette colours, then the canvas size, the palette count and four parallel per-sprite
	 * arrays, then the sprite count.
	 */
	private static final IndexedSprite[] decodeSprites(byte[] data) {
		StreamBuffer buffer = new StreamBuffer(data);
		// The sprite count, canvas size, headers and palette are stored at the end of the data.
		buffer.position = data.length - 2;
		int spriteCount = buffer.readUnsignedShort();
		IndexedSprite[] sprites = new IndexedSprite[spriteCount];
		for (int index = 0; index < spriteCount; index++)
			sprites[index] = new IndexedSprite();
		// The trailer is 7 + 8n bytes: 2 each for canvas width and height, 1 for palette size, 8
		// per sprite for four shorts, and 2 for the count. With n = 3 it starts 31 bytes before
		// the end.
		buffer.position = data.length - 7 - spriteCount * 8;
		int canvasWidth = buffer.readUnsignedShort();
		int canvasHeight = buffer.readUnsignedShort();
		// The stored byte is the palette size minus one, because entry 0 is implicit.
		int paletteSize = (buffer.readUnsignedByte() & 0xff) + 1;
		for (int index = 0; index < spriteCount; index++) {
			// The per-sprite values come as four consecutive arrays, in this order: every offsetX,
			// every offsetY, every width, every height.
			int sW = buffer.readUnsignedShort();
			sprites[index].offsetX = sW;
		}
		for (int index = 0; index < spriteCount; index++) {
			int sH = buffer.readUnsignedShort();
			sprites[index].offsetY = sH;
		}
		for (int index = 0; index < spriteCount; index++) {
			int sW = buffer.readUnsignedShort();
			sprites[index].width = sW;
		}
		for (int index = 0; index < spriteCount; index++) {
			int sH = buffer.readUnsignedShort();
			sprites[index].height = sH;
		}
		for (int index = 0; index < spriteCount; index++) {
			IndexedSprite sprite = sprites[index];
			// Margins are what the canvas has left over. A canvas width of 32 with width 20 and
			// offsetX 4 gives paddingRight 8.
			sprite.paddingRight = canvasWidth - sprite.width - sprite.offsetX;
			sprite.paddingBottom = canvasHeight - sprite.height - sprite.offsetY;
		}
		// The palette sits just before the trailer, 3 bytes per colour for entries 1 to
		// paletteSize-1.
		buffer.position = data.length - 7 - spriteCount * 8 - (paletteSize - 1)
				* 3;
		int[] palette = new int[paletteSize];
		for (int index = 1; index < paletteSize; index++) {
			palette[index] = buffer.readMedium(127);
			// A decoded 0 becomes 1 so that only the implicit entry 0 reads as transparent.
			if (palette[index] == 0)
				palette[index] = 1;
		}
		for (int index = 0; index < spriteCount; index++)
			sprites[index].palette = palette;
		buffer.position = 0;
		for (int index = 0; index < spriteCount; index++) {
			IndexedSprite sprite = sprites[index];
			int size = sprite.width * sprite.height;
			sprite.pixels = new byte[size];
			// Each sprite's block starts with a flags byte. Bit 0x2 means an alpha plane follows
			// the indices, and bit 0x1 means both planes are stored column by column rather than
			// row by row.
			int flags = buffer.readUnsignedByte();
			if ((flags & 0x2) == 0) {
				if ((flags & 0x1) == 0) {
					for (int pIndex = 0; pIndex < size; pIndex++)
						sprite.pixels[pIndex] = buffer.readByte(false);
				} else {
					for (int x = 0; x < sprite.width; x++) {
						for (int y = 0; y < sprite.height; y++)
							sprite.pixels[x + y * sprite.width] = buffer
									.readByte(false);
					}
				}
			} else {
				int alphaSum = 0;
				sprite.alphaPixels = new byte[size];
				if ((flags & 0x1) == 0) {
					for (int pIndex = 0; pIndex < size; pIndex++)
						sprite.pixels[pIndex] = buffer.readByte(false);
					for (int pIndex = 0; pIndex < size; pIndex++) {
						sprite.alphaPixels[pIndex] = buffer.readByte(false);
						// x ^ 0xffffffff is zero only for the byte 0xff, so alphaSum stays 0 only
						// when every alpha byte is 0xff.
						alphaSum |= sprite.alphaPixels[pIndex] ^ 0xffffffff;
					}
				} else {
					for (int x = 0; x < sprite.width; x++) {
						for (int y = 0; y < sprite.height; y++)
							sprite.pixels[x + y * sprite.width] = buffer
									.readByte(false);
					}
					for (int x = 0; x < sprite.width; x++) {
						for (int y = 0; y < sprite.height; y++) {
							sprite.alphaPixels[x + y * sprite.width] = buffer
									.readByte(false);
							alphaSum |= sprite.alphaPixels[x + y
									* sprite.width] ^ 0xffffffff;
						}
					}
				}
				// Drop the alpha channel when every pixel is fully opaque.
				if (alphaSum == 0)
					sprite.alphaPixels = null;
			}
		}
		return sprites;
	}

	/**
	 * Finds the colour in the palette or appends it. A palette with 255 or more entries is not
	 * grown; instead the entry with the smallest sum of absolute red, green and blue differences
	 * is picked. For example, 0x102030 against 0x112233 scores 1+2+3 = 6.
	 */
	final void addPaletteColor(int color) {
		int paletteIndex = -1;
		if (palette.length < 255) {
			for (int i = 0; i < palette.length; i++) {
				if (palette[i] == color) {
					paletteIndex = i;
					break;
				}
			}
			if (paletteIndex == -1) {
				paletteIndex = palette.length;
				int[] newPalette = new int[palette.length + 1];
				ArrayUtils.copyInts(palette, 0, newPalette, 0, palette.length);
				palette = newPalette;
				newPalette[paletteIndex] = color;
			}
		} else {
			int bestDistance = Integer.MAX_VALUE;
			int targetRed = color >> 16 & 0xff;
			int targetGreen = color >> 8 & 0xff;
			int targetBlue = color & 0xff;
			for (int i = 0; i < palette.length; i++) {
				int pal = palette[i];
				int palRed = pal >> 16 & 0xff;
				int palGreen = pal >> 8 & 0xff;
				int palBlue = pal & 0xff;
				int dr = targetRed - palRed;
				if (dr < 0)
					dr = -dr;
				int dg = targetGreen - palGreen;
				if (dg < 0)
					dg = -dg;
				int db = targetBlue - palBlue;
				if (db < 0)
					db = -db;
				int distance = dr + dg + db;
				if (distance < bestDistance) {
					bestDistance = distance;
					paletteIndex = i;
				}
			}
		}
		// Paints a one-pixel shadow down and to the right: a transparent pixel whose upper-left
		// diagonal neighbour is opaque takes the chosen index. Row 0 and column 0 are never
		// changed. Scanning from the bottom-right means each neighbour is read before it can be
		// painted, so the shadow never spreads. Alpha is not touched.
		for (int y = height - 1; y > 0; y--) {
			int offset = y * width;
			for (int x = width - 1; x > 0; x--) {
				if (palette[pixels[x + offset] & 0xff] == 0) {
					if (palette[pixels[x + offset - 1 - width] & 0xff] != 0)
						pixels[x + offset] = (byte) paletteIndex;
				}
			}
		}
	}

	/**
	 * Chooses the palette index the same way addPaletteColor does, then outlines the image.
	 */
	final void fillTransparentEdges(int color) {
		int bestPaletteIndex = -1;
		if (palette.length < 255) {
			for (int i = 0; i < palette.length; i++) {
				if (palette[i] == color) {
					bestPaletteIndex = i;
					break;
				}
			}
			if (bestPaletteIndex == -1) {
				bestPaletteIndex = palette.length;
				int[] newPalette = new int[palette.length + 1];
				ArrayUtils.copyInts(palette, 0, newPalette, 0, palette.length);
				palette = newPalette;
				newPalette[bestPaletteIndex] = color;
			}
		} else {
			int bestDistance = Integer.MAX_VALUE;
			int targetRed = color >> 16 & 0xff;
			int targetGreen = color >> 8 & 0xff;
			int targetBlue = color & 0xff;
			for (int i = 0; i < palette.length; i++) {
				int pal = palette[i];
				int palRed = pal >> 16 & 0xff;
				int palGreen = pal >> 8 & 0xff;
				int palBlue = pal & 0xff;
				int dr = targetRed - palRed;
				if (dr < 0)
					dr = -dr;
				int dg = targetGreen - palGreen;
				if (dg < 0)
					dg = -dg;
				int db = targetBlue - palBlue;
				if (db < 0)
					db = -db;
				int distance = dr + dg + db;
				if (distance < bestDistance) {
					bestDistance = distance;
					bestPaletteIndex = i;
				}
			}
		}

		// Any transparent pixel with an opaque neighbour to the left, above, right or below takes
		// the chosen index. Results go into a new array, so only original pixels are tested and
		// the outline is exactly one pixel thick.
		int index = 0;
		byte[] newPixels = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixelValue = pixels[index] & 0xff;
				if (palette[pixelValue] == 0) {
					if (x > 0 && palette[pixels[index - 1] & 0xff] != 0) {
						pixelValue = bestPaletteIndex;
					} else if (y > 0 && palette[pixels[index - width] & 0xff] != 0) {
						pixelValue = bestPaletteIndex;
					} else if (x < width - 1
							&& palette[pixels[index + 1] & 0xff] != 0) {
						pixelValue = bestPaletteIndex;
					} else if (y < height - 1
							&& palette[pixels[index + width] & 0xff] != 0) {
						pixelValue = bestPaletteIndex;
					}
				}
				newPixels[index++] = (byte) pixelValue;
			}
		}
		pixels = newPixels;
	}

	/**
	 * Copies the image into a canvas-sized array at its offsets, then sets all four margins to
	 * zero. Does nothing when the image already fills the canvas.
	 */
	final void normalizeToFullSize() {
		int fullWidth = getFullWidth();
		int fullHeight = getFullHeight();
		if (width != fullWidth || height != fullHeight) {
			byte[] newPixels = new byte[fullWidth * fullHeight];
			if (alphaPixels != null) {
				byte[] newAlpha = new byte[fullWidth * fullHeight];
				for (int y = 0; y < height; y++) {
					int srcIndex = y * width;
					int dstIndex = offsetX + (y + offsetY) * fullWidth;
					for (int x = 0; x < width; x++) {
						newPixels[dstIndex] = pixels[srcIndex];
						newAlpha[dstIndex++] = alphaPixels[srcIndex++];
					}
				}
				alphaPixels = newAlpha;
			} else {
				for (int y = 0; y < height; y++) {
					int srcIndex = y * width;
					int dstIndex = offsetX + (y + offsetY) * fullWidth;
					for (int x = 0; x < width; x++)
						newPixels[dstIndex++] = pixels[srcIndex++];
				}
			}
			width = fullWidth;
			paddingBottom = 0;
			offsetY = 0;
			height = fullHeight;
			paddingRight = 0;
			offsetX = 0;
			pixels = newPixels;
		}
	}

	final int getFullWidth() {
		return width + offsetX + paddingRight;
	}

	/**
	 * Reverses each row by swapping from both ends. end is decremented before each swap so it
	 * points at the last unswapped element, and the loop stops when the two ends meet. With width
	 * 4 it swaps 0↔3 and 1↔2. The left and right margins are then exchanged.
	 */
	final void flipHorizontal() {
		byte[] pixels = this.pixels;
		if (alphaPixels == null) {
			for (int y = height - 1; y >= 0; y--) {
				int offset = y * width;
				int end = width + y * width;
				for (; offset < end; offset++) {
					end--;
					byte pixel = pixels[offset];
					pixels[offset] = pixels[end];
					pixels[end] = pixel;
				}
			}
		} else {
			byte[] alpha = alphaPixels;
			for (int y = height - 1; y >= 0; y--) {
				int offset = y * width;
				int end = width + y * width;
				for (; offset < end; offset++) {
					end--;
					byte pixel = pixels[offset];
					pixels[offset] = pixels[end];
					pixels[end] = pixel;
					pixel = alpha[offset];
					alpha[offset] = alpha[end];
					alpha[end] = pixel;
				}
			}
		}
		int oldOffsetX = offsetX;
		offsetX = paddingRight;
		paddingRight = oldOffsetX;
	}

	/**
	 * All fields stay at their defaults until decodeSprites fills them in.
	 */
	public IndexedSprite() {
	}
}
