/**
 * Acts as a hash key of six int words and a flag, hashed byte by byte through a lookup table and
 * compared field by field through the HashableKey methods. Also carries static helpers:
 * dotted-quad formatting of an int, a two-bit direction transform of a coordinate in 0..7,
 * reflective creation of a ValueTransformer, and building a tinted three-ring disc model. The disc
 * helper caches each base model in a shared cache under a key packed from its colours and size,
 * then returns a copy scaled and centred on another model's bounds.
 */
final class ConfigKeyTableJ implements HashableKey {
	static long lastLoadTime;
	int keyWord2;
	int keyWord0;
	static OpcodeCache opcodeCache;
	static int callCount880;
	static long spareLong;
	int keyWord5;
	int keyWord1;
	int keyWord4;
	static int callCount879;
	static int callCount52;
	int keyWord3;
	static int spareInt;
	static int callCount883;
	boolean hasPlayerModel;
	static int callCount51;
	static int callCount881;
	
	static final String ipToString(int i, byte b) {
		callCount879++;
		if (b != 7) {
			clearCacheRef((byte) -23);
		}
		return (i >> 24 & 0xff) + "." + (i >> 16 & 0xff) + "." + ((0xff06 & i) >> 8) + "." + (i & 0xff);
	}
	
	static final int rotateCoordinate(int direction, int x, int y, boolean shouldProcess) {
		callCount880++;
		// Only the low two bits count, so direction 5 acts as 1.
		direction &= 0x3;
		if (direction == 0) {
			return y;
		}
		if (direction == 1) {
			// Directions 1 and 2 mirror within 0..7; for example, x = 2 gives 5.
			return -x + 7;
		}
		if (direction == 2) {
			return -y + 7;
		}
		if (shouldProcess) {
			return -23;
		}
		return x;
	}
	
	/**
	 * Fourteen bytes are fed in: the low byte of keyWord0, keyWord3 and keyWord5, two bytes of
	 * keyWord1, and all four bytes of keyWord2 and keyWord4. Each step indexes the table with the
	 * running value XOR the next byte and shifts the value right by 8; no final inversion is
	 * applied.
	 */
	@Override
	public final long computeChecksum(int i) {
		callCount51++;
		// CRC-64 over the bytes of the key fields
		long[] table = Crc64.table;
		long mask = 0xFFFFFFFFFFFFFFFFL;
		mask = table[(int) ((keyWord0 ^ mask) & 0xFF)] ^ mask >>> 8;
		mask = table[(int) ((mask ^ keyWord1 >> 8) & 0xFF)] ^ mask >>> 8;
		mask = table[(int) (0xFF & (keyWord1 ^ mask))] ^ mask >>> 8;
		mask = table[(int) ((keyWord2 >> 24 ^ mask) & 0xFF)] ^ mask >>> 8;
		mask = table[(int) ((mask ^ keyWord2 >> 16) & 0xFF)] ^ mask >>> 8;
		mask = table[(int) (0xFF & (mask ^ keyWord2 >> 8))] ^ mask >>> 8;
		mask = table[(int) (0xFF & (mask ^ keyWord2))] ^ mask >>> 8;
		mask = table[(int) (0xFF & (mask ^ keyWord3))] ^ mask >>> 8;
		mask = table[(int) (0xFF & (mask ^ keyWord4 >> 24))] ^ mask >>> 8;
		mask = table[(int) (0xFF & (mask ^ keyWord4 >> 16))] ^ mask >>> 8;
		mask = table[(int) (0xFF & (mask ^ keyWord4 >> 8))] ^ mask >>> 8;
		mask = table[(int) (0xFF & (mask ^ keyWord4))] ^ mask >>> 8;
		mask = table[(int) (0xFF & (mask ^ keyWord5))] ^ mask >>> 8;
		// The flag goes in last as byte 1 or 0.
		mask = table[(int) (0xFF & (mask ^ (hasPlayerModel ? 1 : 0)))] ^ mask >>> 8;
		if (i != -11918) {
			isEqualTo(null, 42);
		}
		return mask;
	}
	
	/**
	 * Any failure to find, create or cast the class is caught, and the method returns null.
	 */
	static final ValueTransformer loadProvider(int i) {
		if (i != 255) {
			spareLong = -114L;
		}
		callCount881++;
		try {
			return (ValueTransformer) Class.forName("CopyingValueTransformer").newInstance();
		} catch (Throwable t) {
			return null;
		}
	}
	
	/**
	 * Reads the same fields as computeChecksum, so keys equal here always hash alike; the converse
	 * can fail, since some words contribute only low bytes to the hash. A null argument or another
	 * type gives false.
	 */
	@Override
	public final boolean isEqualTo(HashableKey that, int i) {
		callCount52++;
		if (!(that instanceof ConfigKeyTableJ)) {
			return false;
		}
		ConfigKeyTableJ configKeyTableJ = (ConfigKeyTableJ) that;
		if (configKeyTableJ.keyWord0 != keyWord0) {
			return false;
		}
		if (keyWord1 != configKeyTableJ.keyWord1) {
			return false;
		}
		if (configKeyTableJ.keyWord2 != keyWord2) {
			return false;
		}
		if (i != 11933) {
			opcodeCache = null;
		}
		if (configKeyTableJ.keyWord3 != keyWord3) {
			return false;
		}
		if (keyWord4 != configKeyTableJ.keyWord4) {
			return false;
		}
		if (configKeyTableJ.keyWord5 != keyWord5) {
			return false;
		}
		if (hasPlayerModel != configKeyTableJ.hasPlayerModel) {
			return false;
		}
		return true;
	}
	
	public static void clearCacheRef(byte b) {
		int check = -71 % ((b - 58) / 63);
		opcodeCache = null;
	}
	
	/**
	 * Returns null for a null model1. Otherwise it gets or builds a disc whose ring count depends
	 * on size, then returns a copy scaled and centred to model1's extents, clamped to a square
	 * grown by 512 on each side flagged in lightRenderFlags.
	 */
	static final Model createColoredModel(int type, int pad8, byte p2, DisplayTarget displayTarget, Model model1, int colour8Rgb1, LocRouteDef locPosition, int pad4, int colour8Rgb2, int size, int p9, int p10, int colour16Rgb1, int lightRenderFlags, int colour16Rgb2) {
		callCount883++;
		if (model1 == null) {
			return null;
		}
		int renderFlags = 2055;
		// A position def merges its flags in, and bit 0x200 is cleared afterwards.
		if (locPosition != null) {
			renderFlags |= locPosition.computeFlags(107, -1, false, type);
			renderFlags &= ~0x200;
		}
		// The low part is summed as an int before widening; for example, size 2, colour8Rgb2 0x10
		// and colour8Rgb1 0x20 give 0x20100002 there.
		long key = ((long) colour16Rgb2 << 48) + (((long) colour16Rgb1 << 32) + ((colour8Rgb1 << 24) + ((colour8Rgb2 << 16) + size)));
		Model model;
		// Both the lookup and the later put lock on the cache object.
		synchronized (ModelCaches.coloredModelCache) {
			model = (Model) ModelCaches.coloredModelCache.get(key, -88);
		}
		if (model == null || displayTarget.getSample(model.h(), renderFlags) != 0) {
			if (model != null) {
				renderFlags = displayTarget.getPixel(renderFlags, model.h());
			}
			int radialPointCount;
			// Points per ring are 9 + 3*(size-1) for sizes 1 to 4, and 21 for any other size.
			if (size == 1) {
				radialPointCount = 9;
			} else if (size == 2) {
				radialPointCount = 12;
			} else if (size == 3) {
				radialPointCount = 15;
			} else if (size == 4) {
				radialPointCount = 18;
			} else {
				radialPointCount = 21;
			}
			int heightCircles = 3;
			int[] radiuses = { 64, 96, 128 };
			// One centre vertex plus three rings of n points, with 5n faces: n in the inner fan
			// and 2n per outer band. For size 1 that is 28 vertices and 45 faces.
			ModelTemplate modelBuilder = new ModelTemplate(heightCircles * radialPointCount + 1, heightCircles * (radialPointCount * 2) - radialPointCount, 0);
			int topVertexId = modelBuilder.addVertex(0, (byte) -66, 0, 0);
			int[][] vertexIds = new int[heightCircles][radialPointCount];
			for (int cIdx = 0; cIdx < heightCircles; cIdx++) {
				int cHx = radiuses[cIdx];
				int cHz = radiuses[cIdx];
				for (int vIdx = 0; vIdx < radialPointCount; vIdx++) {
					// Angle indices step evenly below 16384; for n = 12, vIdx 1 gives 1365.
					int radiantAngle = (vIdx << 14) / radialPointCount;
					int vX = TrigTables.sine[radiantAngle] * cHx >> 14;
					int vZ = TrigTables.cosine[radiantAngle] * cHz >> 14;
					vertexIds[cIdx][vIdx] = modelBuilder.addVertex(0, (byte) -117, vZ, vX);
				}
			}
			for (int hIdx = 0; heightCircles > hIdx; hIdx++) {
				// Ring weights r2 are 42, 128 and 213 from inner to outer ring, with r1 = 256 -
				// r2, so colours shift from the first colour toward the second.
				int r2 = (256 * hIdx + 128) / heightCircles;
				int r1 = -r2 + 256;
				int alpha = r1 * colour8Rgb2 + colour8Rgb1 * r2 >> 8;
				// Each 16-bit colour is split into bits 0-6, 10-15 and 7-9. Each part is blended
				// with weights summing to 256 and masked to its own shifted bits, so no carry
				// crosses into a neighbour before the final shift by 8.
				int rgb = r2 * (127 & colour16Rgb2) + r1 * (127 & colour16Rgb1) & 32512;
				int rgb1 = r1 * (64512 & colour16Rgb1) + r2 * (64512 & colour16Rgb2) & 16515072;
				int rgb2 = r1 * (896 & colour16Rgb1) + r2 * (896 & colour16Rgb2) & 229376;
				int primaryRgb = rgb + rgb1 + rgb2 >> 8;
				for (int vIdx = 0; vIdx < radialPointCount; vIdx++) {
					// The inner ring fans to the centre; each later ring adds two triangles per
					// segment to the ring inside it, and the modulo closes the last segment onto
					// point 0.
					if (hIdx == 0) {
						modelBuilder.addFace((byte) -1, (short) primaryRgb, vertexIds[0][(vIdx + 1) % radialPointCount], (byte) -84, (short) -1, topVertexId, (byte) alpha, (byte) 1, vertexIds[0][vIdx]);
					} else {
						modelBuilder.addFace((byte) -1, (short) primaryRgb, vertexIds[hIdx - 1][(vIdx + 1) % radialPointCount], (byte) -44, (short) -1, vertexIds[hIdx - 1][vIdx], (byte) alpha, (byte) 1, vertexIds[hIdx][(vIdx + 1) % radialPointCount]);
						modelBuilder.addFace((byte) -1, (short) primaryRgb, vertexIds[hIdx][(vIdx + 1) % radialPointCount], (byte) -89, (short) -1, vertexIds[-1 + hIdx][vIdx], (byte) alpha, (byte) 1, vertexIds[hIdx][vIdx]);
					}
				}
			}
			model = displayTarget.createModel(modelBuilder, renderFlags, RenderSettings.featureMask, 64, 768);
			synchronized (ModelCaches.coloredModelCache) {
				ModelCaches.coloredModelCache.put(key, true, model);
			}
		}
		// Half-extent is size*256 - 1; for size 2 the square spans -511..511 before the flagged
		// sides grow by 512.
		int maxX = -1 + (size << 8);
		int maxY = maxX;
		int minX = -maxX;
		int minY = -maxX;
		if (lightRenderFlags != 0) {
			if ((lightRenderFlags & 0x8) != 0) {
				minY -= 512;
			}
			if ((lightRenderFlags & 0x1) != 0) {
				maxX += 512;
			}
			if ((lightRenderFlags & 0x2) != 0) {
				minX -= 512;
			}
			if ((lightRenderFlags & 0x4) != 0) {
				maxY += 512;
			}
		}
		// Each model1 extent is clamped into the square; half of each span then sets the scale and
		// each midpoint sets the offset.
		int boundsMinX = model1.ha();
		int boundsMaxX = model1.M();
		int boundsMinY = model1.LA();
		int boundsMaxY = model1.K();
		if (boundsMinY < minX) {
			boundsMinY = minX;
		}
		if (minY > boundsMinX) {
			boundsMinX = minY;
		}
		if (boundsMaxX > maxY) {
			boundsMaxX = maxY;
		}
		if (maxX < boundsMaxY) {
			boundsMaxY = maxX;
		}
		FrameSet loc = null;
		if (locPosition != null) {
			// The high 16 bits pick a frame set, and the low 16 bits replace type for applyFrames.
			int locPos = locPosition.modelRefs[type];
			loc = ClientConstants.soundConfig.getFrameSet(locPos >> 16, -124);
			type = locPos & 0xffff;
		}
		Model customModel;
		if (loc == null) {
			customModel = model.copy((byte) 3, renderFlags, true);
			customModel.l(-boundsMinX + boundsMaxX >> 1, 128, boundsMaxY - boundsMinY >> 1);
			customModel.m(boundsMaxX + boundsMinX >> 1, 0, boundsMinY + boundsMaxY >> 1);
		} else {
			customModel = model.copy((byte) 3, renderFlags, true);
			customModel.l(boundsMaxX - boundsMinX >> 1, 128, -boundsMinY + boundsMaxY >> 1);
			customModel.m(boundsMinX + boundsMaxX >> 1, 0, boundsMinY + boundsMaxY >> 1);
			customModel.applyFrames(0, -1, false, 0, 0, loc, null, false, type);
		}
		// Each optional adjustment runs only when its argument is nonzero.
		if (pad8 != 0) {
			customModel.AA(pad8);
		}
		if (p9 != 0) {
			customModel.v(p9);
		}
		int check = -102 % ((-66 - p2) / 40);
		if (pad4 != 0) {
			customModel.m(0, pad4, 0);
		}
		return customModel;
	}
}
