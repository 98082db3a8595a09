/*
 * Builds a mesh lit by one point light over the ground tiles within its radius, and draws it when
 * a visibility mask covers any of those tiles. The constructor computes corner normals from tile
 * heights and counts triangle corners to size an index buffer. It then maps that buffer and calls
 * writeLightVertex for each corner. writeLightVertex computes an attenuated diffuse color, appends
 * 16 bytes of position and color to lightStream, and writes an index through writeVertexIndex.
 * Corners whose local X or Z offset is a multiple of 128 are shared through lightCache. The
 * normals, cache and streams are dropped after construction, so writeLightVertex works only while
 * the constructor runs.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeapBuffer;

final class GroundLightMesh extends LinkedNode {

	private HashTable lightCache;
	private float[][] normalX;
	private float[][] normalY;
	private float[][] normalZ;
	private AcceleratedToolkit graphics;
	private GroundSurface tileGrid;
	private VertexBuffer lightBuffer;
	private IndexBuffer vertexBuffer;
	private int vertexCount;
	private int minTileX;
	private int maxTileX;
	private int minTileZ;
	private int maxTileZ;
	private Stream vertexStream;
	private Stream lightStream;
	private Light lightSource;
	private int vertexIndex;
	
	/**
	 * Appends one 16-bit index to vertexStream, using one of the stream's two short writers as
	 * Stream.a() selects; every shown caller passes 15520, so the writeLightVertex call is
	 * skipped.
	 */
	private void writeVertexIndex (int p, short value) {
		if (p != 15520)
			writeLightVertex(25, 63, -115, 90, 82, 14, -122);

		if (!Stream.a())
			vertexStream.b(value);
		else
			vertexStream.f(value);

		vertexWriteCalls++;
	}

	static int regionPositionCalls;
	
	/**
	 * Returns a new three-element array that copies three static fields; any argument other than 1
	 * also sets regionFlag to -15.
	 */
	static final int[] getRegionPosition(int i) {
		if (i != 1)
			regionFlag = -15;
		++regionPositionCalls;

		int[] position = new int[3];
		position[0] = RenderPipeline.stateMode;
		position[1] = InputStreamHelper.p12FullId;
		position[2] = WorldMapLabels.b12FullId;

		return position;
	}
	
	public static void clearStatics(int i){
		keyTable = null;
		if (i != 16)
			clearCount = 108;
		packetA = null;
		packetB = null;
		packetC = null;
		lookupArray = null;
		bufferPool = null;
	}
	
	/**
	 * index and y are the column and row in the normal arrays, relative to minTileX and minTileZ;
	 * tileX and tileY are map tiles, and currentX and currentZ are offsets inside the tile.
	 */
	private final void writeLightVertex(int index, int tileX, int currentZ, int currentX, int y, int loopEnd, int tileY) {
		lightVertexCalls++;
		
		long cacheKey = -1L;
		// World coordinate is the tile shifted by tileShift plus the offset; with tileShift 7,
		// tile 10 and offset 64 this gives 1344.
		int vertexX = (tileX << tileGrid.tileShift) + currentX;
		int vertexZ = (tileY << tileGrid.tileShift) + currentZ;
		int vertexY = tileGrid.getHeight(vertexX, vertexZ);

		if ((currentX & 127) == 0 || (currentZ & 127) == 0) {
			// Packs the low 16 bits of X into bits 0 to 15 and of Z into bits 16 to 31; X 1344 and
			// Z 256 give 16778560, and coordinates past 65535 wrap into the same keys.
			cacheKey = (vertexX & 0xffffL) | ((vertexZ & 0xffffL) << 16);
			LinkedNode cached = lightCache.get(61, cacheKey);
			if (cached != null) {
				writeVertexIndex(15520, ((IndexNode) cached).index);
				return;
			}
		}
		
		//Creating a new vertex
		short index1 = (short) vertexIndex++;	
		if (cacheKey != -1L) {
			lightCache.put(cacheKey, -55, new IndexNode(index1));
		}
		
		// Surface normal at the vertex, interpolated within the tile
		float nx;
		float ny;
		float nz;
		// A corner offset reads that corner's normal directly; any other point falls through to
		// bilinear interpolation.
		if (currentX == 0 && currentZ == 0) {
			nx = normalX[index][y];
			ny = normalY[index][y];
			nz = normalZ[index][y];
		} else if (tileGrid.tileSize == currentX && currentZ == 0) {
			ny = normalY[index + 1][y];
			nz = normalZ[index + 1][y];
			nx = normalX[index + 1][y];
		} else if (tileGrid.tileSize == currentX
				&& currentZ == tileGrid.tileSize) {
			ny = normalY[index + 1][y + 1];
			nz = normalZ[index + 1][y + 1];
			nx = normalX[index + 1][y + 1];
		} else if (currentX == 0
				&& tileGrid.tileSize == currentZ) {
			nx = normalX[index][y + 1];
			ny = normalY[index][y + 1];
			nz = normalZ[index][y + 1];
		} else {
			// Interpolates along Z on the low and high X edges, then along X between the results;
			// at fracX 0.5 and fracZ 0 nx is the mean of x00 and x10.
			float fracX = currentX / (float) tileGrid.tileSize;
			float fracZ = currentZ / (float) tileGrid.tileSize;
			float x00 = normalX[index][y];
			float y00 = normalY[index][y];
			float z00 = normalZ[index][y];
			float x10 = normalX[index + 1][y];
			float y10 = normalY[index + 1][y];
			float yLow = (y00 + (normalY[index][y + 1] - y00) * fracZ);
			float z10 = normalZ[index + 1][y];
			float zLow = (z00 + (normalZ[index][y + 1] - z00) * fracZ);
			float yHigh = (y10 + (normalY[index + 1][y + 1] - y10) * fracZ);
			float xLow = (x00 + (normalX[index][y + 1] - x00) * fracZ);
			nx = (xLow + (x10 + (normalX[index + 1][y + 1] - x10) * fracZ - xLow)
					* fracX);
			ny = (fracX * (yHigh - yLow) + yLow);
			nz = (zLow + fracX
					* (z10 + (normalZ[index + 1][y + 1] - z10) * fracZ - zLow));
		}
		float dx = lightSource.getX(0) - vertexX;
		float dy = lightSource.getY((byte) -63) - vertexY;
		float dz = lightSource.getZ((byte) -97) - vertexZ;
		float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		float invDistance = 1.0F / distance;
		float dirX = dx * invDistance;
		float dirZ = dz * invDistance;
		float dirY = dy * invDistance;
		// Attenuation is 1 minus the squared distance over radius, floored at 0; a vertex at half
		// the radius gets 0.75.
		float falloffRatio = distance / lightSource.getRadius(true);
		float attenuation = 1.0F - falloffRatio * falloffRatio;
		if (attenuation < 0.0F)
			attenuation = 0.0F;
		float dot = dirZ * nz + (dirY * ny + dirX * nx);
		if (dot < 0.0F)
			dot = 0.0F;
		// Intensity is doubled and capped at 1, so attenuation 0.75 and a dot of 0.8 give 1.2,
		// stored as 1.0.
		float intensity = attenuation * dot * 2.0F;
		if (intensity > 1.0F)
			intensity = 1.0F;
		int color = lightSource.getColor(14463);
		// Channels come from a packed 0xRRGGBB color, each scaled by the intensity.
		int red = (int) (intensity * (0xff & color >> 16));
		if (red > 255)
			red = 255;
		int green = (int) (intensity * (0xff & color >> 8));
		if (green > 255)
			green = 255;
		int blue = (int) (intensity * (color & 0xff));
		// Three floats of position (12 bytes) and the four color bytes below make the 16-byte
		// stride used when the buffer is uploaded.
		if (Stream.a()) {
			lightStream.b((float) vertexX);
			lightStream.b((float) vertexY);
			lightStream.b((float) vertexZ);
		} else {
			lightStream.a((float) vertexX);
			lightStream.a((float) vertexY);
			lightStream.a((float) vertexZ);
		}

		if (blue > 255)
			blue = 255;
		// Every shown caller passes 0, so blue-first order is used when the toolkit's colorOrder
		// is 0; alpha is always 255.
		if (graphics.colorOrder == loopEnd) {
			lightStream.c(blue);
			lightStream.c(green);
			lightStream.c(red);
		} else {
			lightStream.c(red);
			lightStream.c(green);
			lightStream.c(blue);
		}
		lightStream.c(255);
		writeVertexIndex(15520, index1);
	}
	
	static int shadowMaskCalls;
	
	/**
	 * Returns early when there is no index buffer or when the x, end and start range tests find no
	 * overlap with the light's tile bounds. Otherwise it scans the light's tiles and draws the
	 * whole mesh once, blended by the light's intensity, on the first tile that lies strictly
	 * within start of (x, end) and whose mask cell is true.
	 */
	final void applyLightMask (int x, int index, int start, boolean[][] mask, int end) {
		shadowMaskCalls++;
		
		if (vertexBuffer == null || x + start < minTileX || maxTileX < x - start
				|| minTileZ > start + end || end - start > maxTileZ)
			return;
		
		if (index != 0)
			lightBuffer = null;
		
		for (int tileY = minTileZ; tileY <= maxTileZ; tileY++) {
			for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
				int pX = tileX - x;
				int pY = tileY - end;
				// The mask is indexed by offset plus start, so start 25 reads cells 1 to 49 in
				// each direction.
				if (-start < pX && pX < start && pY > -start && pY < start && mask[pX + start][pY + start]) {
					graphics.setBlendAlpha(false, (byte) (255.0F * lightSource.getIntensity((byte) 57)));
					graphics.setVertexStream(1, 0, lightBuffer);
					graphics.setVertexLayout((byte) 43, graphics.lightDeclaration);
					// Draws vertexCount / 3 triangles over vertexIndex distinct vertices.
					graphics.drawIndexed(0, vertexIndex, vertexBuffer, vertexCount / 3, ~index, PrimitiveType.TRIANGLES, 0);
					return;
				}
			}
		}
	}
	
	GroundLightMesh(AcceleratedToolkit toolkit, GroundSurface ground, Light light, int[] tileTypes) {
		lightSource = light;
		graphics = toolkit;
		tileGrid = ground;
		int lightRadius = lightSource.getRadius(true);
		
		// The radius is reduced by half a tile, and shifting by tileShift turns world coordinates
		// into tile indices; the arithmetic shift rounds negative values down.
		int radius = lightRadius - (tileGrid.tileSize >> 1);
		minTileX = lightSource.getX(0) - radius >> tileGrid.tileShift;
		maxTileX = lightSource.getX(0) + radius >> tileGrid.tileShift;
		minTileZ = lightSource.getZ((byte) -110) - radius >> tileGrid.tileShift;
		maxTileZ = lightSource.getZ((byte) -115) + radius >> tileGrid.tileShift;
		// Each dimension is one larger than the tile span because each tile also reads the normal
		// at index + 1 and y + 1.
		int xSize = maxTileX - minTileX + 1;
		int ySize = maxTileZ - minTileZ + 1;
		normalZ = new float[xSize + 1][ySize + 1];
		normalY = new float[xSize + 1][ySize + 1];
		normalX = new float[xSize + 1][ySize + 1];
		for (int tileY = 0; tileY <= ySize; tileY++) {
			int y = minTileZ + tileY;
			// Tiles on the map border and outside it need neighbours they lack, so their normals
			// stay zero.
			if (y > 0 && y < tileGrid.lengthTiles - 1) {
				for (int tileX = 0; tileX <= xSize; tileX++) {
					int x = minTileX + tileX;
					if (x > 0 && x < tileGrid.widthTiles - 1) {
						int slopeX = tileGrid.JA(x + 1, y) - tileGrid.JA(x - 1, y);
						int slopeZ = tileGrid.JA(x, y + 1) - tileGrid.JA(x, y - 1);
						// Normalizes (slopeX, -256, slopeZ), where 65536 is 256 squared; flat
						// ground with both slopes 0 gives (0, -1, 0).
						float invLength = (float) (1.0 / Math.sqrt(slopeX * slopeX - -(slopeZ * slopeZ) + 65536));
						normalX[tileX][tileY] = slopeX * invLength;
						normalY[tileX][tileY] = -256.0F * invLength;
						normalZ[tileX][tileY] = slopeZ * invLength;
					}
				}
			}
		}
		
		// First pass counts corners; offset advances once per tile in the bounds, including tiles
		// off the map, so it stays aligned with tileTypes, which is read row by row.
		int offset = 0;
		int z;
		for (z = minTileZ; z <= maxTileZ; z++) {
			if (z < 0 || z >= tileGrid.lengthTiles) {
				offset += maxTileX - minTileX + 1;
			} else {
				for (int x = minTileX; x <= maxTileX; x++) {
					if (x >= 0 && x < tileGrid.widthTiles) {
						int thisTileType = tileTypes[offset];
						int[] faces = tileGrid.faceIndices[x][z];
						if (faces != null && thisTileType != 0) {
							// Type 1 counts each face triple whose three indices are not -1; any
							// other nonzero type counts one triangle.
							if (thisTileType == 1) {
								int faceIndex = 0;
								while (faces.length > faceIndex) {
									if (~faces[faceIndex] != 0 && ~faces[faceIndex + 1] != 0 && ~faces[faceIndex + 2] != 0)
										vertexCount += 3;
									faceIndex += 3;
								}
							} else 
								vertexCount += 3;
							
						}
					}
					offset++;
				}
			}
		}

		if (vertexCount > 0) {
			// Cache and 16-byte-per-vertex heap block are sized by the corner count, an upper
			// bound on distinct vertices.
			lightCache = new HashTable(OpcodeTable47.capacityFor((byte) -127, vertexCount));
			vertexBuffer = graphics.createIndexBuffer(true, false);
			vertexBuffer.resize(vertexCount, 30419);
			NativeHeapBuffer lightVertexBlock = graphics.allocateHeapBuffer(false, vertexCount * 16, 1);
			lightStream = new Stream(lightVertexBlock);
			
			Buffer vertexBlock;
			// Retries mapping until a buffer is returned. If flush then fails, the light stream,
			// vertexIndex and cache are reset and the whole fill runs again.
			do {
				vertexBlock = vertexBuffer.map(true, (byte) 67);
				// Retry until the index buffer can be locked
				if (vertexBlock == null)
					continue;
				vertexStream = new Stream(vertexBlock);
				int numLight = 0;
				offset = 0;
				for (int tileZ = minTileZ; tileZ <= maxTileZ; tileZ++) {
					if (tileZ < 0 || tileZ >= tileGrid.lengthTiles) 
						offset += maxTileX - minTileX + 1;
					else {
						// column and numLight index the normal arrays; column restarts each row,
						// and numLight advances for every row, including rows off the map.
						int column = 0;
						for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
							if (tileX >= 0 && tileGrid.widthTiles > tileX) {
								int tileType = tileTypes[offset];
								int[] faces = tileGrid.faceIndices[tileX][tileZ];
								if (faces != null && tileType != 0) {
									if (tileType == 1) {
										int[] offsetsX = tileGrid.vertexOffsetsX[tileX][tileZ];
										int[] offsetsZ = tileGrid.vertexOffsetsZ[tileX][tileZ];
										int faceIndex = 0;
										while (faceIndex < faces.length) {
											if (~faces[faceIndex] != 0 && ~faces[faceIndex - -1] != 0
													&& faces[faceIndex - -2] != -1) {
												writeLightVertex(column, tileX, offsetsZ[faceIndex],
														offsetsX[faceIndex], numLight, 0, tileZ);
												faceIndex++;
												writeLightVertex(column, tileX, offsetsZ[faceIndex],
														offsetsX[faceIndex], numLight, 0, tileZ);
												faceIndex++;
												writeLightVertex(column, tileX, offsetsZ[faceIndex],
														offsetsX[faceIndex], numLight, 0, tileZ);
												faceIndex++;
											} else
												faceIndex += 3;
										}
									} else if (tileType == 3) {
										// Types 2 to 5 each emit one triangle from three tile
										// corners; type 3 leaves out the far corner (size, size),
										// type 2 (0, size), type 5 (0, 0) and type 4 (size, 0).
										writeLightVertex(column, tileX, 0, 0, numLight, 0, tileZ);
										writeLightVertex(column, tileX, 0, tileGrid.tileSize, numLight, 0, tileZ);
										writeLightVertex(column, tileX, tileGrid.tileSize, 0, numLight, 0, tileZ);
									} else if (tileType == 2) {
										writeLightVertex(column, tileX, 0, tileGrid.tileSize, numLight, 0, tileZ);
										writeLightVertex(column, tileX, tileGrid.tileSize, tileGrid.tileSize, numLight,
												0, tileZ);
										writeLightVertex(column, tileX, 0, 0, numLight, 0, tileZ);
									} else if (tileType == 5) {
										writeLightVertex(column, tileX, tileGrid.tileSize, tileGrid.tileSize,
												numLight, 0, tileZ);
										writeLightVertex(column, tileX, tileGrid.tileSize, 0, numLight, 0, tileZ);
										writeLightVertex(column, tileX, 0, tileGrid.tileSize, numLight, 0, tileZ);
									} else if (tileType == 4) {
										writeLightVertex(column, tileX, tileGrid.tileSize, 0, numLight, 0, tileZ);
										writeLightVertex(column, tileX, 0, 0, numLight, 0, tileZ);
										writeLightVertex(column, tileX, tileGrid.tileSize, tileGrid.tileSize, numLight,
												0, tileZ);
									}
								}
							}
							column++;
							offset++;
						}
					}
					numLight++;
				}
				vertexStream.c();
				if (vertexBuffer.flush(true)) {
					lightStream.c();
					lightBuffer = graphics.createVertexBuffer(false, (byte) 79);
					// Uploads only the vertexIndex distinct vertices, at 16 bytes each.
					lightBuffer.uploadSource(lightVertexBlock, 16, vertexIndex * 16, 102);
					break;
				}
				lightStream.e(0);
				vertexIndex = 0;
				lightCache.clear(-1);
			} while(true);
		} else {
			// With no covered triangles both buffers are null, so applyLightMask always returns
			// early.
			vertexBuffer = null;
			lightBuffer = null;
		}
		// Build-only state is released here; calling writeLightVertex afterwards would meet null
		// arrays and streams.
		normalZ = normalY = normalX = null;
		lightCache = null;
		vertexStream = null;
		lightStream = null;
		
	}
	
	// Walks the flag grid in steps of thickness; true as soon as a zero flag is met
	static final boolean isBlockedArea(int start, int minSize, int thickness, int x, int maxSize,
			int originalStart, byte[] tileFlags) {
		blockedCheckCalls++;
		
		// delta is the distance up to the next multiple of thickness: start 10 and thickness 4
		// give 2.
		int delta = (start % thickness != 0 ? thickness - start % thickness : 0);
		// Both bounds are negated ceilings of a division by thickness; start 10 and thickness 4
		// give minX -3, so each row checks three cells.
		int minY = -((-1 + (originalStart + thickness)) / thickness);
		int minX = -((thickness + (-1 + start)) / thickness);
		// A maxSize below 65 counts as blocked without reading the grid.
		if (maxSize < 65)
			return true;
		for (int y = minY; y < 0; y++) {
			for (int tempX = minX; tempX < 0; tempX++) {
				if (tileFlags[x] == 0)
					return true;
				x += thickness;
			}
			// After each row the position steps back by delta, checks the cell just before it, and
			// then jumps by minSize to the next row.
			int dx = x - delta;
			if (tileFlags[-1 + dx] == 0)
				return true;
			x = dx + minSize;
		}
		return false;
	}

	static int clearCount;

	static int vertexWriteCalls;

	static BufferPool bufferPool;

	static KeyedCache keyTable = new KeyedCache(4);

	static int sharedLookupCount = 0;

	static int[] lookupArray;

	// Incoming packet opcodes
	static IncomingPacket packetA;

	static IncomingPacket packetB;

	static IncomingPacket packetC;

	static int regionFlag = 0;
	
	static int blockedCheckCalls;
	
	static int lightVertexCalls;
	
	static {
		packetA = new IncomingPacket(11, -2);
		packetB = new IncomingPacket(62, 12);
		packetC = new IncomingPacket(41, -1);
		bufferPool = new BufferPool();
		lookupArray = new int[500];
	}
}
