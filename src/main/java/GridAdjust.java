import jaggl.OpenGL;

/**
 * One chunk of the OpenGL ground shadows: a 128 by 128 alpha texture taken from its part of the
 * grid's shadow mask (refreshed when the chunk is marked dirty) drawn over the chunk's ground
 * triangles.
 */
final class GridAdjust {
	/** First column of the visibility map the scene walk reads. */
	static int offset;

	private final GlToolkit toolkit;
	private final TerrainChunkGrid grid;
	private final int pixelX;
	private final int pixelY;
	private final byte[] chunkIndices;
	private final int chunkIndexCount;
	private final byte[] texels = new byte[128 * 128];
	private Texture2D texture;
	boolean dirty = true;

	GridAdjust(GlToolkit toolkit, TerrainChunkGrid grid, GroundSurface ground, int chunkX, int chunkY, int chunkShift,
			int pixelX, int pixelY) {
		this.toolkit = toolkit;
		this.grid = grid;
		this.pixelX = pixelX;
		this.pixelY = pixelY;
		// every index of the chunk's tiles, as 16-bit values in the machine's byte order
		StreamBuffer buffer = new StreamBuffer(65536);
		// Counts indices, not bytes; each index takes two bytes of the buffer.
		int count = 0;
		// The bound parses as (chunkY + 1) << chunkShift: with chunkShift 3 and chunkY 2 the rows
		// run 16 to 23.
		for (int tileY = chunkY << chunkShift; tileY < chunkY + 1 << chunkShift; tileY++)
			for (int tileX = chunkX << chunkShift; tileX < chunkX + 1 << chunkShift; tileX++) {
				short[] indices = ground.tileIndices[tileY * ground.rowStride + tileX];
				if (indices == null)
					continue;
				for (short index : indices) {
					if (toolkit.bigEndian)
						buffer.writeShort(index & 0xffff);
					else
						buffer.writeLEShort(index & 0xffff, -89);
					count++;
				}
			}
		// Only the first chunkIndexCount indices of this array are ever drawn.
		chunkIndices = buffer.buffer;
		chunkIndexCount = count;
	}

	/** Copies the chunk's part of the shadow mask into its texture. */
	private void refresh() {
		for (int row = 0; row < 128; row++) {
			int source = (pixelY + row) * grid.stride + pixelX;
			// A row whose source falls outside the mask is skipped and keeps its previous texels,
			// zero on the first refresh.
			if (source >= 0 && source + 128 <= grid.clipMask.length)
				System.arraycopy(grid.clipMask, source, texels, row * 128, 128);
		}
		if (texture == null)
			texture = new Texture2D(toolkit, PixelFormat.ALPHA, 128, 128, false, texels, 0, 0);
		else
			texture.uploadBytes(PixelFormat.ALPHA, 128, (byte) 0, texels, 0, 0, 128, 128, 0);
		dirty = false;
	}

	/** Draws count indices (GL type type) of the ground with the chunk's shadow texture. */
	final void drawIndexed(boolean check, int count, byte[] indices, int type) {
		// dirty starts true, so the first draw always builds the texture.
		if (dirty || texture == null)
			refresh();
		toolkit.bindResource(texture, -2);
		// Mode 4 is GL_TRIANGLES, so count must be a multiple of three.
		OpenGL.glDrawElementsub(4, count, type, indices, 0);
	}

	/** Draws the whole chunk. */
	final void drawChunk(int check) {
		// An empty chunk draws nothing and never builds its texture. 5123 is GL_UNSIGNED_SHORT,
		// matching the 16-bit indices written in the constructor.
		if (chunkIndexCount > 0)
			drawIndexed(true, chunkIndexCount, chunkIndices, 5123);
	}
}
