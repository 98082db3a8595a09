/*
 * Builds and draws one square patch of ground. The constructor copies the per-tile index arrays of
 * a span-by-span block of tiles into an index buffer and records the smallest and largest vertex
 * index. drawGround then refreshes a 128x128 light texture from the tile renderer's flag buffer,
 * binds it and draws the stored triangles. The refresh rebuilds only while dirty is set and the
 * flag hash has changed. Static helpers fill a cumulative threshold table, test separator
 * characters and read whole files.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Stream;

import java.io.File;
import java.io.IOException;

final class FallbackApplet {
	private int rowOffset;
	static int loadCalls;
	boolean dirty = true;
	private SceneTileRenderer tileRenderer;
	int triangleCount;
	static int spaceState;
	private PlanarTexture meshHandle;
	private int minVertexIndex;
	private IndexBuffer vertexBuffer;
	static int refreshCount;
	private int lastHash = -1;
	private int baseOffset;
	static int updateCount;
	private AcceleratedToolkit displayTarget;
	static OutgoingPacket outgoingOpcode = new OutgoingPacket(77, -1);
	static float spareFloat;
	static int charCallCount;
	static GameApplet applet;
	static boolean drawFlag = false;
	static int[] levelTable = new int[120];
	static int drawCount;
	private int maxVertexIndex;
	static boolean staticFlag;

	static {
		applet = null;
		// Cumulative thresholds built from an exponential curve, stored divided by four
		int total = 0;
		for (int level = 0; level < 120; level++) {
			int next = 1 + level;
			// Each term is truncated before it is added, and only the running total is divided.
			// Level 0 adds (int)(1.104 * 300 + 1) = 332, giving 83. Level 1 adds 367, so the total
			// is 699 and the entry is 174.
			total += (int) (Math.pow(2.0, next / 7.0) * 300.0 + next);
			levelTable[level] = total / 4;
		}
		staticFlag = false;
	}

	/**
	 * True only for a non-breaking space, a space, an underscore or a hyphen. A code other than 32
	 * also overwrites spaceState.
	 */
	static final boolean isSeparatorChar(char c, int code) {
		charCallCount++;
		if (code != 32) {
			spaceState = -63;
		}
		if (c != '\u00a0' && c != ' ' && c != '_' && c != '-') {
			return false;
		}
		return true;
	}

	/**
	 * Runs only while dirty is set and clears it at once, so a later call does nothing until dirty
	 * is set to true again.
	 */
	private final void buildTileTexture(boolean force) {
		updateCount++;
		if (dirty) {
			dirty = false;
			byte[] tileFlags = tileRenderer.pixelBuffer;
			int hash = 0;
			int stride = tileRenderer.stride;
			int cursor = baseOffset + rowOffset * tileRenderer.stride;
			int row;
			int col;
			// Hash the 128x128 block of tile flags so the texture is only rebuilt when it changed
			for (row = -128; row < 0; row++) {
				// Multiplies the running hash by 255 at each row start, then adds one per nonzero
				// flag. Both the count and the position of filled rows therefore shape the hash.
				hash = (hash << 8) + -hash;
				for (col = -128; col < 0; col++) {
					if (tileFlags[cursor++] != 0) {
						hash++;
					}
				}
				// The inner loop moved the cursor by 128, so adding stride minus 128 puts it at
				// the start of the next row.
				cursor += -128 + stride;
			}
			if (meshHandle == null || hash != lastHash) {
				lastHash = hash;
				int outIndex = 0;
				int tileIndex = baseOffset - -(rowOffset * stride);
				// Uses one byte per pixel when the target accepts the alpha format, and packed
				// ints otherwise.
				if (displayTarget.supportsTextureFormat(PixelFormat.ALPHA, BlendMode.blendB1, force)) {
					// The shared 16384-entry scratch (128 * 128) is allocated once and reused for
					// every patch.
					if (ClientResources.alphaScratch == null) {
						ClientResources.alphaScratch = new byte[16384];
					}
					byte[] lightBuffer = ClientResources.alphaScratch;
					for (row = -128; row < 0; row++) {
						for (col = -128; col < 0; col++) {
							// An empty tile gets 17 times its count of filled neighbours, from 0
							// to 68. For example, two filled neighbours give 34. A filled tile
							// gets 68, the same as a fully enclosed empty one. The neighbour reads
							// reach one entry past the block on each side.
							if (tileFlags[tileIndex] == 0) {
								hash = 0;
								if (tileFlags[-1 + tileIndex] != 0) {
									hash++;
								}
								if (tileFlags[1 + tileIndex] != 0) {
									hash++;
								}
								if (tileFlags[tileIndex - stride] != 0) {
									hash++;
								}
								if (tileFlags[tileIndex + stride] != 0) {
									hash++;
								}
								lightBuffer[outIndex++] = (byte) (17 * hash);
							} else {
								lightBuffer[outIndex++] = 68;
							}
							tileIndex++;
						}
						tileIndex += -128 + tileRenderer.stride;
					}
					// The first build creates the texture and later builds upload into it, so
					// meshHandle is created only once.
					if (meshHandle == null) {
						meshHandle = displayTarget.createAlphaTexture((byte) 55, 128, ClientResources.alphaScratch, 128,
								false, PixelFormat.ALPHA);
						meshHandle.setWrap(false, (byte) -68, false);
					} else {
						meshHandle.uploadBytes(PixelFormat.ALPHA, 128, (byte) -99,
								ClientResources.alphaScratch, 0, 0, 128, 128, 0);
					}
				} else {
					if (ScratchBuffers.argbScratch == null) {
						ScratchBuffers.argbScratch = new int[16384];
					}
					int[] lightColors = ScratchBuffers.argbScratch;
					for (row = -128; row < 0; row++) {
						for (col = -128; col < 0; col++) {
							if (tileFlags[tileIndex] == 0) {
								hash = 0;
								if (tileFlags[tileIndex - 1] != 0) {
									hash++;
								}
								if (tileFlags[1 + tileIndex] != 0) {
									hash++;
								}
								if (tileFlags[-stride + tileIndex] != 0) {
									hash++;
								}
								if (tileFlags[tileIndex - -stride] != 0) {
									hash++;
								}
								// The same 0 to 68 light value goes in the top byte. 1140850688
								// equals 68 << 24.
								lightColors[outIndex++] = hash * 17 << 24;
							} else {
								lightColors[outIndex++] = 1140850688;
							}
							tileIndex++;
						}
						tileIndex += -128 + tileRenderer.stride;
					}
					if (meshHandle == null) {
						meshHandle = displayTarget.createArgbTexture(128, 128, false, ScratchBuffers.argbScratch, false);
						meshHandle.setWrap(false, (byte) -68, false);
					} else {
						meshHandle.uploadPixels(0, 27729, 128, 0, ScratchBuffers.argbScratch, 128, 0, 128);
					}
				}
			}
		}
		return;
	}

	/**
	 * Draws nothing when count is zero, including patches whose constructor found no indices. The
	 * vertex range is max - min + 1.
	 */
	final void drawGround(int count, IndexBuffer vertices, byte b) {
		if (count > 0) {
			this.buildTileTexture(true);
			this.displayTarget.bindResource(this.meshHandle, -2);
			this.displayTarget.drawIndexed(this.minVertexIndex, this.maxVertexIndex - (this.minVertexIndex - 1),
					vertices, count, -1, PrimitiveType.TRIANGLES, 0);
		}
		drawCount++;
		if (b < 90) {
			drawFlag = true;
		}
	}

	/**
	 * Returns a new array of size bytes filled from the file, or null if reading throws
	 * IOException.
	 */
	static final byte[] readFileBytes(File file, int flags, int size) {
		loadCalls++;
		try {
			byte[] bytes = new byte[size];
			FileUtil.readFileInto(bytes, 33, size, file);
			if (flags < 63) {
				releaseStatics(-86);
			}
			return bytes;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Only b equal to -116 draws, using the triangle count and buffer stored by the constructor.
	 */
	final void updateIfDue(byte b) {
		if (b == -116) {
			this.drawGround(this.triangleCount, this.vertexBuffer, (byte) 99);
			refreshCount++;
		}
	}

	/**
	 * Only key -128 clears the packet and the threshold table.
	 */
	public static void releaseStatics(int key) {
		if (key == -128) {
			outgoingOpcode = null;
			levelTable = null;
		}
	}

	FallbackApplet(AcceleratedToolkit target, SceneTileRenderer renderer, GroundSurface ground, int tileX,
			int tileZ, int sizeShift, int baseOffset, int rowOffset) {
		this.rowOffset = rowOffset;
		this.displayTarget = target;
		this.tileRenderer = renderer;
		this.baseOffset = baseOffset;
		int indexCount = 0;
		// For sizeShift 3 and tileX 2, span is 8 and the block starts at tile column 16. The first
		// pass only sums index counts so the buffer can be sized exactly.
		int span = 1 << sizeShift;
		int startX = tileX << sizeShift;
		int startZ = tileZ << sizeShift;
		int edge = 0;
		while (span > edge) {
			int tileIndex = ground.width * (startZ + edge) + startX;
			int nx = 0;
			while (span > nx) {
				short[] ss = ground.tileIndices[tileIndex++];
				if (ss != null) {
					indexCount += ss.length;
				}
				nx++;
			}
			edge++;
		}
		if (indexCount > 0) {
			int triangles = indexCount / 3;
			// Sentinels let the first index read set both bounds.
			this.minVertexIndex = Integer.MAX_VALUE;
			this.maxVertexIndex = Integer.MIN_VALUE;
			this.vertexBuffer = this.displayTarget.createIndexBuffer(true, false);
			this.vertexBuffer.resize(indexCount, 30419);
			// Up to four tries. A try whose map returns null, or whose flush fails, is retried. If
			// all four fail, triangleCount is still set.
			for (int attempt = 0; attempt < 4; attempt++) {
				Buffer buffer;
				if ((buffer = this.vertexBuffer.map(true, (byte) 67)) != null) {
					Stream stream = this.displayTarget.createStream((byte) 98, buffer);
					int row;
					// Both branches walk the tiles in the same order and differ only in the stream
					// write method.
					if (Stream.a()) {
						for (row = 0; row < span; row++) {
							int cursor = ground.width * (row + startZ) + startX;
							for (int col = 0; span > col; col++) {
								short[] ss = ground.tileIndices[cursor++];
								if (ss != null) {
									for (int k = 0; k < ss.length; k++) {
										// Masking reads each short as unsigned, so -1 becomes
										// 65535.
										int index = ss[k] & 65535;
										if (index > this.maxVertexIndex) {
											this.maxVertexIndex = index;
										}
										if (this.minVertexIndex > index) {
											this.minVertexIndex = index;
										}
										stream.f(index);
									}
								}
							}
						}
					} else {
						for (row = 0; span > row; row++) {
							int cursor = startX + (startZ + row) * ground.width;
							for (int col = 0; span > col; col++) {
								short[] ss = ground.tileIndices[cursor++];
								if (ss != null) {
									for (int k = 0; ss.length > k; k++) {
										int index = 65535 & ss[k];
										if (this.maxVertexIndex < index) {
											this.maxVertexIndex = index;
										}
										if (this.minVertexIndex > index) {
											this.minVertexIndex = index;
										}
										stream.b(index);
									}
								}
							}
						}
					}
					stream.c();
					if (this.vertexBuffer.flush(true)) {
						break;
					}
				}
			}
			this.triangleCount = triangles;
		} else {
			// With no indices, vertexBuffer stays null and drawGround is never given a positive
			// count from this patch.
			this.triangleCount = 0;
			this.meshHandle = null;
		}
	}
}
