/*
 * Keeps a byte mask over the terrain with a one-cell border, and a grid of GridAdjust chunks over
 * it, each chunk covering 128 mask cells per side. The sprite methods clip a sprite rectangle to
 * the mask's inner area and pass the clipped block, the sprite mask and clipMask to a helper; the
 * opaque and transparent ones then mark the touched chunks dirty, while drawMaskedSprite only
 * returns a test result. createChunks must run before any chunk can be marked or drawn.
 * renderTiles configures the display target and draws either whole chunks or only the visible
 * tiles' index lists, setting the GL texture matrix per chunk. readVarpUpdates separately parses a
 * length-checked list of id and value pairs into the shared varp values.
 */
import jaggl.OpenGL;

final class TerrainChunkGrid {
	private int clipHeight;
	static int opaqueSpriteCount;
	/**
	 * Cells per mask row: the scaled terrain width plus one border cell on each side; sprites are
	 * clipped to columns 1 through stride - 2.
	 */
	int stride;
	static int alphaSpriteCount;
	private GroundSurface terrainData;
	private GlToolkit displayTarget;
	private int chunkCountX;
	private GridAdjust[][] chunks;
	static int maskedSpriteCount;
	static int markCount;
	static int varpUpdateCount;
	/**
	 * clipHeight rows of stride bytes, indexed column + row * stride.
	 */
	byte[] clipMask;
	static int tileRenderCount;
	static int chunkBuildCount;
	private int chunkCountY;
	private int chunkShift;

	/**
	 * Reads a mode byte that must be 0 or 1, a count, then count entries of a 2-byte id and a
	 * 4-byte value, checking the remaining length before each part; a failed check leaves the rest
	 * unread.
	 */
	static final void readVarpUpdates(StreamBuffer buffer, boolean dummy) {
		varpUpdateCount++;
		if (-buffer.position + buffer.buffer.length >= 1) {
			int mode = buffer.readUnsignedByte();
			if (mode >= 0 && mode <= 1) {
				if (buffer.buffer.length + -buffer.position >= 2) {
					int count = buffer.readUnsignedShort();
					if (dummy)
						readVarpUpdates(null, true);
					// Each entry is 6 bytes, so a count of 3 needs 18 remaining bytes.
					if (buffer.buffer.length + -buffer.position >= count * 6) {
						for (int i = 0; count > i; i++) {
							int id = buffer.readUnsignedShort();
							int value = buffer.readInt();
							// Entries flagged '1' only accept values from -1 to 1.
							if (id < SlotHolderG.varpCache.values.length
									&& EntryFlagTable.flags[id]
									&& (ResourceCache.chatState.getEntry(
											id, 57).flag != '1'
											|| value >= -1
													&& value <= 1))
								SlotHolderG.varpCache.values[id] = value;
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces the grid with one GridAdjust per chunk, each given its grid position, chunkShift
	 * and its mask origin 1 + 128 * index, which skips the border cell.
	 */
	final void createChunks(int level) {
		chunks = new GridAdjust[chunkCountX][chunkCountY];
		chunkBuildCount++;
		int guard = -23 / ((level - -10) / 48);
		for (int chunkY = 0; chunkY < chunkCountY; chunkY++) {
			for (int chunkX = 0; chunkX < chunkCountX; chunkX++)
				chunks[chunkX][chunkY] = (new GridAdjust(displayTarget, this, terrainData,
						chunkX, chunkY, chunkShift, 1 + 128 * chunkX, 1 + 128 * chunkY));
		}
	}

	/**
	 * Turns a mask rectangle into chunk indices by removing the border cell and shifting right by
	 * 7, then flags every overlapped chunk; x 1 with width 200 covers cells 0..199, i.e. chunks 0
	 * and 1.
	 */
	private final void markChunksDirty(int width, int y, int x, int height, int mode) {
		markCount++;
		if (chunks != null) {
			int guard = 33 / ((76 - mode) / 35);
			int minX = x - 1 >> 7;
			int maxX = -1 + width + (-1 + x) >> 7;
			int minY = -1 + y >> 7;
			int maxY = y - 1 - (-height - -1) >> 7;
			for (int chunkX = minX; maxX >= chunkX; chunkX++) {
				GridAdjust[] column = chunks[chunkX];
				for (int chunkY = minY; chunkY <= maxY; chunkY++)
					column[chunkY].dirty = true;
			}
		}
	}

	final void drawOpaqueSprite(int x, ConsoleBuffer target, byte mode, int y) {
		opaqueSpriteCount++;
		ConsoleBufferSub2 sprite = (ConsoleBufferSub2) target;
		// The +1 moves sprite coordinates past the mask's border column and row.
		int drawX = x + (1 + sprite.offsetX);
		int drawY = y + (1 + sprite.offsetY);
		int index = drawX + stride * drawY;
		int guard = -83 % ((9 - mode) / 62);
		int srcOffset = 0;
		int rows = sprite.rows;
		int cols = sprite.cols;
		int skip = stride + -cols;
		int srcSkip = 0;
		if (drawY <= 0) {
			// Rows above row 1 are cut: drawY -2 drops 3 rows, moving the mask index and the
			// sprite offset down 3 rows each.
			int clipped = 1 + -drawY;
			index += stride * clipped;
			rows -= clipped;
			srcOffset += cols * clipped;
			drawY = 1;
		}
		// Keeps the last drawn row at clipHeight - 2.
		if (clipHeight <= rows + drawY) {
			rows -= -clipHeight + (1 + drawY + rows);
		}
		if (drawX <= 0) {
			// Columns cut on the left are added to both row skips so every row still starts at the
			// right cell.
			int clipped = 1 - drawX;
			srcOffset += clipped;
			skip += clipped;
			cols -= clipped;
			index += clipped;
			srcSkip += clipped;
			drawX = 1;
		}
		if (stride <= cols + drawX) {
			int clipped = cols + (drawX - (-1 + stride));
			srcSkip += clipped;
			cols -= clipped;
			skip += clipped;
		}
		if (cols > 0 && rows > 0) {
			ShadowAddition.addBlock(clipMask, rows, sprite.mask, index, srcOffset, srcSkip, cols, (byte) 3,
					skip);
			markChunksDirty(cols, drawY, drawX, rows, -104);
		}
	}

	/**
	 * Draws nothing unless mode is at least 106; clipped selects whole-chunk drawing over per-tile
	 * index lists.
	 */
	final void renderTiles(int range, boolean[][] visible, int offsetX, boolean clipped,
			int offsetY, byte mode) {
		if (mode >= 106) {
			displayTarget.setCulling((byte) -127, false);
			tileRenderCount++;
			displayTarget.setAlphaTest(-783, false);
			displayTarget.setBlendMode(-2, 69);
			displayTarget.setTextureUnit(1, 14);
			displayTarget.setArrayState(1, true);
			float scale = 1.0F / (displayTarget.textureScale * 128);
			if (clipped) {
				for (int chunkY = 0; chunkCountY > chunkY; chunkY++) {
					// Chunk c covers tiles from c << chunkShift up to but not including (c + 1) <<
					// chunkShift; with chunkShift 4, chunk 2 is tiles 32..47.
					int minTileY = chunkY << chunkShift;
					int maxTileY = chunkY + 1 << chunkShift;
					for (int chunkX = 0; chunkCountX > chunkX; chunkX++) {
						int minTileX = chunkX << chunkShift;
						int maxTileX = chunkX + 1 << chunkShift;
						// Draws the whole chunk as soon as one of its tiles is visible.
						search: for (int tileX = minTileX; maxTileX > tileX; tileX++) {
							// visible covers offset ± range on each axis, indexed [tileX - offsetX
							// + range][tileY - offsetY + range], so tiles outside that window are
							// ruled out before indexing.
							if (tileX - offsetX >= -range
									&& range >= -offsetX + tileX) {
								for (int tileY = minTileY; maxTileY > tileY; tileY++) {
									if (-range <= -offsetY + tileY
											&& tileY - offsetY <= range
											&& visible[-offsetX + (tileX + range)][-offsetY
													+ tileY
													+ range]) {
										// In the GL_TEXTURE matrix, scale then translate maps a
										// coordinate v to v * scale - chunkX, and likewise for y
										// with chunkY.
										OpenGL.glMatrixMode(5890);
										OpenGL.glLoadIdentity();
										OpenGL.glScalef(scale, scale, 1.0F);
										OpenGL.glTranslatef(-chunkX / scale, -chunkY
												/ scale, 1.0F);
										OpenGL.glMatrixMode(5888);
										chunks[chunkX][chunkY].drawChunk(-68);
										break search;
									}
								}
							}
						}
					}
				}
			} else {
				for (int chunkY = 0; chunkY < chunkCountY; chunkY++) {
					int minTileY = chunkY << chunkShift;
					int maxTileY = chunkY + 1 << chunkShift;
					for (int chunkX = 0; chunkX < chunkCountX; chunkX++) {
						int count = 0;
						int minTileX = chunkX << chunkShift;
						int maxTileX = 1 + chunkX << chunkShift;
						// Every chunk reuses the display target's scratch buffer, reset here so
						// each draw sends only its own indices.
						StreamBuffer buffer = displayTarget.scratchBuffer;
						buffer.position = 0;
						// Collects the indices of the visible tiles of this chunk.
						for (int tileY = minTileY; tileY < maxTileY; tileY++) {
							if (-range <= -offsetY + tileY
									&& range >= -offsetY + tileY) {
								int tileIndex = tileY * terrainData.rowStride + minTileX;
								for (int tileX = minTileX; maxTileX > tileX; tileX++) {
									if (-range <= -offsetX + tileX
											&& range >= -offsetX + tileX
											&& visible[-offsetX + tileX + range][-offsetY
													+ tileY + range]) {
										short[] indices = terrainData.tileIndices[tileIndex];
										if (indices != null) {
											// Indices are written in the byte order
											// displayTarget.bigEndian selects, and count totals
											// them for the draw call.
											if (displayTarget.bigEndian) {
												for (int k = 0; indices.length > k; k++) {
													count++;
													buffer.writeShort(0xffff & indices[k]);
												}
											} else {
												for (int k = 0;
														k < indices.length;
														k++) {
													count++;
													buffer.writeLEShort(indices[k] & 0xffff, -89);
												}
											}
										}
									}
									// tileIndex advances for every column, visible or not, so it
									// stays equal to tileY * rowStride + tileX.
									tileIndex++;
								}
							}
						}
						if (count > 0) {
							OpenGL.glMatrixMode(5890);
							OpenGL.glLoadIdentity();
							OpenGL.glScalef(scale, scale, 1.0F);
							OpenGL.glTranslatef(-chunkX / scale, -chunkY / scale, 1.0F);
							OpenGL.glMatrixMode(5888);
							// 5123 is GL_UNSIGNED_SHORT, matching the 16-bit indices written
							// above.
							chunks[chunkX][chunkY].drawIndexed(true, count, buffer.buffer, 5123);
						}
					}
				}
			}
			// Restores an identity texture matrix and leaves GL in modelview mode.
			OpenGL.glMatrixMode(5890);
			OpenGL.glLoadIdentity();
			OpenGL.glMatrixMode(5888);
		}
	}

	/**
	 * Clips like drawOpaqueSprite with the axes swapped: drawX comes from offsetY and is the row
	 * (index = drawY + drawX * stride), while drawY is the column, so rows clip against clipHeight
	 * and columns against stride.
	 */
	final void drawTransparentSprite(ConsoleBuffer target, int x, int y, int mode) {
		alphaSpriteCount++;
		ConsoleBufferSub2 sprite = (ConsoleBufferSub2) target;
		int drawX = x + (sprite.offsetY + 1);
		int drawY = y + (1 + sprite.offsetX);
		int index = drawY + drawX * stride;
		int srcOffset = 0;
		int rows = sprite.rows;
		int cols = sprite.cols;
		int skip = stride + -cols;
		int srcSkip = 0;
		if (mode > -116)
			chunkShift = -73;
		if (drawX <= 0) {
			int clipped = 1 - drawX;
			srcOffset += cols * clipped;
			index += clipped * stride;
			rows -= clipped;
			drawX = 1;
		}
		if (clipHeight <= rows + drawX) {
			rows -= -clipHeight + rows + drawX - -1;
		}
		if (drawY <= 0) {
			int clipped = 1 - drawY;
			cols -= clipped;
			srcOffset += clipped;
			srcSkip += clipped;
			drawY = 1;
			index += clipped;
			skip += clipped;
		}
		if (stride <= cols + drawY) {
			int clipped = -stride + (1 + (drawY - -cols));
			cols -= clipped;
			srcSkip += clipped;
			skip += clipped;
		}
		if (cols > 0 && rows > 0) {
			TextureCache.subtractBlock(18, cols, sprite.mask, clipMask, rows, skip, srcSkip, srcOffset,
					index);
			// drawX goes in as the y and drawY as the x, matching the swapped roles.
			markChunksDirty(cols, drawX, drawY, rows, 113);
		}
	}

	/**
	 * Uses the swapped layout of drawTransparentSprite and returns MaskTester.isBlockedArea's
	 * result for the clipped block; a fully clipped sprite gives false, and mode -74 or above
	 * gives true with no test.
	 */
	final boolean drawMaskedSprite(byte mode, ConsoleBuffer target, int x, int y) {
		maskedSpriteCount++;
		ConsoleBufferSub2 sprite = (ConsoleBufferSub2) target;
		int drawX = x + (sprite.offsetY + 1);
		int drawY = y + (1 + sprite.offsetX);
		int index = stride * drawX + drawY;
		int rows = sprite.rows;
		int cols = sprite.cols;
		int skip = stride - cols;
		if (mode >= -74)
			return true;
		if (drawX <= 0) {
			int clipped = 1 - drawX;
			index += stride * clipped;
			drawX = 1;
			rows -= clipped;
		}
		if (clipHeight <= rows + drawX) {
			rows -= -clipHeight + (1 + drawX) + rows;
		}
		if (drawY <= 0) {
			int clipped = -drawY + 1;
			cols -= clipped;
			index += clipped;
			drawY = 1;
			skip += clipped;
		}
		if (stride <= cols + drawY) {
			int clipped = -stride + (1 + (drawY + cols));
			cols -= clipped;
			skip += clipped;
		}
		if (cols > 0 && rows > 0) {
			int step = 8;
			// With step 8 the skip passed on is widened by seven whole rows, skip + 7 * stride.
			return MaskTester.isBlockedArea(cols, skip + stride * (-1 + step),
					step, index, 107, rows, clipMask);
		}
		return false;
	}

	TerrainChunkGrid(GlToolkit displayTarget, GroundSurface terrainData) {
		this.displayTarget = displayTarget;
		this.terrainData = terrainData;
		// Mask sizes are terrain dimensions shifted right by scaleShift, plus two for the border
		// cells.
		stride = (this.terrainData.tilesX * this.terrainData.rowStride >> this.displayTarget.scaleShift) + 2;
		clipHeight = 2 - -(this.terrainData.tilesX * this.terrainData.tilesY >> this.displayTarget.scaleShift);
		clipMask = new byte[clipHeight * stride];
		// chunkShift is 7 + scaleShift - lodShift, and chunk counts are rowStride and tilesY
		// shifted by it; chunkShift 7 with rowStride 256 gives 2 chunks across.
		chunkShift = (-this.terrainData.lodShift + this.displayTarget.scaleShift + 7);
		chunkCountX = this.terrainData.rowStride >> chunkShift;
		chunkCountY = this.terrainData.tilesY >> chunkShift;
	}
}
