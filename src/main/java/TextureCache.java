/**
 * Builds GL textures on demand for integer keys and keeps them in a keyed table. On a miss
 * getTexture asks the mesh source for the key's settings and pixels, choosing a float texture when
 * the entry asks for one and the toolkit supports float textures, and an int texture otherwise,
 * then applies the entry's repeat flags before storing it. subtractBlock is a separate static
 * helper that subtracts one byte block from another in place.
 */
final class TextureCache {
	static int[][] pixelColours;
	static short[] optionActions = new short[8];
	static short[] shortTable = {18, 11, 9, 25, 15, 21, 10, 30};
	
	final void evictEntry(int check) {
		evictEntryCallCount++;
		// The table is trimmed with fixed arguments; any check below 115 also clears intTable.
		table.trim(5, 14583);
		if (check < 115) {
			intTable = null;
		}
	}

	final void flushCache(byte check) {
		// Only check 102 empties the table and counts the call.
		if (check == 102) {
			table.clear(false);
			flushCacheCallCount++;
		}
	}

	final GlTexture2d getTexture(int key, int check) {
		getTextureCallCount++;
		Object cached = table.get(key, -67);
		if (cached != null) {
			return ((GlTexture2d) cached);
		}
		// Keys the loader rejects return null and are not cached, so each later call asks the
		// loader again.
		if (!textureLoader.isInBounds(key, 82)) {
			return (null);
		}
		if (check != 6602) {
			evictEntry(-39);
		}
		TerrainTile texture_entry = textureLoader.getTile(-127, key);
		// Fixed-size entries are always 64 texels square; others use the toolkit's texture size.
		int size = (!texture_entry.fixedSize ? source.textureSize : 64);
		GlTexture2d texture;
		// GL_RGBA16F is the internal format on the float path and GL_RGBA on the int path.
		if (texture_entry.useFloatPixels && source.supportsFloatTextures()) {
			float[] texture_argb_pixels = (textureLoader.createFloatData(key, 8171, size, size,
					false, 0.7F));
			texture = new GlTexture2d(source, 3553, 34842, size, size,
					texture_entry.mipmapped != 0, texture_argb_pixels, 6408);
		} else {
			int[] texture_argb_pixels;
			// usePackedPixels picks which loader call makes the int pixels; both ask for a
			// size-by-size square with the same 0.7F argument.
			if (!texture_entry.usePackedPixels) {
				texture_argb_pixels = textureLoader.createVertexData(true, 0.7F,
						check ^ 0x7ee3, size, size, key);
			} else {
				texture_argb_pixels = (textureLoader.createIndexBuffer(true, size, 0.7F,
						size, key, false));
			}
			texture = new GlTexture2d(source, 3553, 6408, size, size,
					texture_entry.mipmapped != 0, texture_argb_pixels, false);
		}
		// Repeat flags are applied before caching, so cache hits come back already configured.
		texture.setRepeat(check - 6691, texture_entry.repeatX,
				texture_entry.repeatY);
		table.put(key, true, texture);
		return (texture);
	}

	static final void subtractBlock(int check, int width, byte[] src, byte[] dest, int height,
			int destStride, int srcStride, int srcPos, int destPos) {
		subtractBlockCallCount++;
		// Loop counters run from a negative count up to 0. Each row handles width in groups of 4
		// and then the rest: width 10 gives fullLoops -2 (8 bytes) and remainderLoop -2 (2 bytes).
		int fullLoops = -(width >> 2);
		if (check != 18) {
			releaseStatics(18);
		}
		int remainderLoop = -(width & 3);
		for (int y = -height; y < 0; y++) {
			for (int x = fullLoops; x < 0; x++) {
				// Compound subtraction on bytes wraps, so 5 - 10 stores -5 and -128 - 1 stores
				// 127.
				dest[destPos++] -= src[srcPos++];
				dest[destPos++] -= src[srcPos++];
				dest[destPos++] -= src[srcPos++];
				dest[destPos++] -= src[srcPos++];
			}
			for (int x = remainderLoop; x < 0; x++) {
				dest[destPos++] -= src[srcPos++];
			}
			// The strides are added after each row's width bytes, so they are the gap to the next
			// row, not the full row pitch.
			srcPos += srcStride;
			destPos += destStride;
		}
	}

	TextureCache(GlToolkit context, MeshSource loader) {
		textureLoader = loader;
		source = context;
	}

	public static void releaseStatics(int check) {
		// intTable is always cleared; the other tables and packet fields only when check is 124 or
		// more.
		intTable = null;
		if (check >= 124) {
			altShortTable = null;
			incomingPacket = null;
			shortTable = null;
			opcodeCache = null;
		}
	}

	private KeyedCache table = new KeyedCache(256);
	private GlToolkit source;
	private MeshSource textureLoader;
	static int flushCacheCallCount = 0;
	static int getTextureCallCount = 0;
	static int subtractBlockCallCount = 0;
	static int evictEntryCallCount = 0;
	static int[][] intTable;
	static int unusedIndex = 0;
	static int unusedCount = 0;
	static int sizeLimit = 1403;
	static short[] altShortTable = {960, 957, -21568, -21571, 22464};
	static IncomingPacket incomingPacket = new IncomingPacket(110, -1);
	static OpcodeCache opcodeCache;
}
