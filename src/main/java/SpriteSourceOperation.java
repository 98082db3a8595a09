/**
 * Supplies a colour texture from a sprite image. readParameter stores the sprite id, and
 * ensureLoaded fetches the pixels on first use and keeps them. getColourRow copies one sprite row
 * into the red, green and blue channels of the colour cache, sampling by integer scaling when
 * sizes differ. release drops the pixels, so the next ensureLoaded fetches them again.
 */
class SpriteSourceOperation extends TextureOperation {
	static int colorCalls;
	private int spriteId = -1;
	int spriteWidth;
	static short resetValue = 320;
	static int loadCalls;
	int[] pixels;
	static int spawnCalls;
	static CursorRegistry modelData = new CursorRegistry();
	static int spriteIdCalls;
	int spriteHeight;
	static int clearCalls;
	static int readCalls;

	public SpriteSourceOperation() {
		super(0, false);
	}

	static final void spawnSprite(int x, int y, boolean reset, int level, int id) {
		spawnCalls++;
		// Takes a cached event for id, queues it, and only then fills arg1 to arg3 with level, x
		// and y; reset also overwrites resetValue.
		ClientEvent sub = CubeTexture.getCachedEntry(1248116640, id, 4);
		sub.queue(12142);
		sub.arg1 = level;
		sub.arg2 = x;
		sub.arg3 = y;
		if (reset)
			resetValue = -37;
	}

	@Override
	int[][] getColourRow(int index, byte mode) {
		colorCalls++;
		int unused = 72 % ((-32 - mode) / 47);
		int[][] channels = colourCache.getSlotImage(true, index);
		if (colourCache.changed && ensureLoaded(-90)) {
			int[] red = channels[0];
			int[] green = channels[1];
			int[] blue = channels[2];
			// Rows are mapped by integer scaling when heights differ; a 64-row sprite on a 128-row
			// texture serves texture row 100 from sprite row 50.
			int rowOffset = (TextureColumns.height == spriteHeight ? index : index * spriteHeight / TextureColumns.height) * spriteWidth;
			if (spriteWidth == TextureColumns.width)
				for (int x = 0; TextureColumns.width > x; x++) {
					int pixel = pixels[rowOffset++];
					// Each 8-bit channel is multiplied by 16 into 0..4080; pixel 0x80FF20 gives
					// red 2048, green 4080 and blue 512.
					blue[x] = BitMath.bitAnd(pixel << 4, 4080);
					green[x] = BitMath.bitAnd(65280, pixel) >> 4;
					red[x] = BitMath.bitAnd(pixel >> 12, 4080);
				}
			else
				for (int x = 0; x < TextureColumns.width; x++) {
					// Columns are sampled by truncating spriteWidth*x/width.
					int sourceX = spriteWidth * x / TextureColumns.width;
					int pixel = pixels[sourceX + rowOffset];
					blue[x] = BitMath.bitAnd(pixel, 255) << 4;
					green[x] = BitMath.bitAnd(65280, pixel) >> 4;
					red[x] = BitMath.bitAnd(pixel, 16711680) >> 12;
				}
		}
		return channels;
	}

	final boolean ensureLoaded(int mode) {
		loadCalls++;
		if (pixels != null)
			return true;
		// A negative id, the -1 default until parameter 0 is read, means there is no sprite, and
		// the channels are left as the cache holds them.
		if (spriteId >= 0) {
			// A non-negative SpriteLookup.groupId selects the group; otherwise the first sprite
			// for the id is loaded.
			IndexedSprite sprite = SpriteLookup.groupId >= 0 ? IndexedSprite.loadSprite(ArchiveRegistry.spriteArchive, SpriteLookup.groupId, spriteId) : IndexedSprite.loadFirstSprite(ArchiveRegistry.spriteArchive, spriteId);
			sprite.normalizeToFullSize();
			pixels = sprite.getPixels();
			spriteWidth = sprite.width;
			spriteHeight = sprite.height;
			return true;
		}
		int unused = -98 / ((mode - -5) / 37);
		return false;
	}

	@Override
	final void release(int mode) {
		super.release(mode + mode);
		clearCalls++;
		// Clearing the pixels makes the next ensureLoaded fetch the sprite again.
		pixels = null;
	}

	public static void releaseStatics(int threshold) {
		if (threshold < 95)
			spawnSprite(-127, 77, true, 70, 95);
		modelData = null;
	}

	@Override
	final void readParameter(int index, int param, StreamBuffer buffer) {
		// Only index 4095 is read, and within it only parameter 0 carries the sprite id.
		if (index == 4095) {
			if (param == 0)
				spriteId = buffer.readUnsignedShort();
			readCalls++;
		}
	}

	@Override
	final int getCacheId(int i) {
		int unused = -72 / ((i - 19) / 40);
		spriteIdCalls++;
		// The sprite id serves as the cache id, and is -1 until one is read.
		return spriteId;
	}
}
