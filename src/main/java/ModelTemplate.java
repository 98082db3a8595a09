/**
 * Mesh as loaded or built, before a toolkit turns it into a Model. Vertices and faces are added
 * with addVertex/addFace or copied from several templates by the merging constructor.
 */
final class ModelTemplate {
	/**
	 * Never read or written anywhere in this class.
	 */
	static LaunchConfig enumConfigC;
	/**
	 * Starts at 13. The decoding constructor overwrites it with the file's first byte, and upgrade
	 * sets it back to 13 after scaling.
	 */
	int version = 13;
	/**
	 * Number of filled vertex slots. The capacity constructor leaves it at zero, so the arrays can
	 * be longer than this count.
	 */
	int vertexCount;
	/**
	 * The decoder, the merging constructor and addVertex each leave this equal to vertexCount.
	 */
	int usedVertexCount;
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	/**
	 * Decoded meshes leave this null unless flag 16 is set. Merged meshes always have it, with
	 * zeros for parts that had none.
	 */
	int[] vertexLabels;
	short[] vertexFlags;
	int faceCount;
	short[] faceA;
	short[] faceB;
	short[] faceC;
	/**
	 * The optional per-face arrays stay null when a decoded file lacks their flag.
	 */
	byte[] faceTypes;
	byte[] facePriorities;
	byte[] faceAlphas;
	/**
	 * Index into the texture mapping arrays, or -1 for none.
	 */
	byte[] faceTextureIndices;
	/**
	 * A stored 65535 narrows to -1. Merged parts without textures also get -1 here.
	 */
	short[] faceTextures;
	short[] faceColours;
	int[] faceLabels;
	/**
	 * Stands for every face's priority when facePriorities is null.
	 */
	byte defaultPriority;
	short[] faceMaterials;
	/**
	 * Number of texture mappings, each being the three vertex indices P, M and N.
	 */
	int textureCount;
	byte[] textureTypes;
	short[] texturePointP;
	short[] texturePointM;
	short[] texturePointN;
	int[] textureScaleX;
	int[] textureScaleY;
	int[] textureScaleZ;
	byte[] textureRotations;
	byte[] textureDirections;
	int[] textureSpeeds;
	int[] textureTransU;
	int[] textureTransV;
	/**
	 * These three arrays are filled only by the merging constructor, which copies the element
	 * references from each part.
	 */
	PathStep[] pathSteps;
	CameraBlendState[] blendStates;
	TileMinX[] tileMinEntries;

	/** An empty template with room for the given vertices, faces and texture mappings. */
	ModelTemplate(int vertices, int faces, int textures) {
		// All counts stay zero, and the arrays are fixed capacity that addVertex and addFace fill
		// but never grow. facePriorities is not allocated.
		vertexX = new int[vertices];
		vertexY = new int[vertices];
		vertexZ = new int[vertices];
		vertexLabels = new int[vertices];
		faceA = new short[faces];
		faceB = new short[faces];
		faceC = new short[faces];
		faceTypes = new byte[faces];
		facePriorities = new byte[faces];
		faceAlphas = new byte[faces];
		faceTextureIndices = new byte[faces];
		faceTextures = new short[faces];
		faceColours = new short[faces];
		faceLabels = new int[faces];
		// With zero textures the mapping arrays stay null.
		if (textures > 0) {
			textureTypes = new byte[textures];
			texturePointP = new short[textures];
			texturePointM = new short[textures];
			texturePointN = new short[textures];
		}
	}

	/**
	 * Decodes a mesh file. Layout (all big-endian): version (u8), vertexCount (u16), faceCount
	 * (u16), textureCount (u8), flags (u8: 1 face types, 2 priorities, 4 alphas, 8 textures,
	 * 16 vertex labels, 32 face labels), defaultPriority (s8); per vertex x, y, z (s16); per face
	 * a, b, c (u16) and colour (u16); then, as flagged, one byte per face of type, priority and
	 * alpha, a u16 texture per face (65535 = none) with a s8 texture mapping, a u8 label per vertex
	 * and per face; per texture mapping the P, M, N vertices (u16).
	 */
	ModelTemplate(byte[] data) {
		StreamBuffer in = new StreamBuffer(data);
		version = in.readUnsignedByte();
		int vertices = in.readUnsignedShort(), faces = in.readUnsignedShort();
		textureCount = in.readUnsignedByte();
		int flags = in.readUnsignedByte();
		defaultPriority = in.readByte(false);
		vertexCount = usedVertexCount = vertices;
		faceCount = faces;
		vertexX = new int[vertices];
		vertexY = new int[vertices];
		vertexZ = new int[vertices];
		for (int i = 0; i < vertices; i++) {
			// Coordinates are signed 16-bit values.
			vertexX[i] = in.readShort(0);
			vertexY[i] = in.readShort(0);
			vertexZ[i] = in.readShort(0);
		}
		faceA = new short[faces];
		faceB = new short[faces];
		faceC = new short[faces];
		faceColours = new short[faces];
		for (int i = 0; i < faces; i++) {
			// Each value is read as u16 and narrowed, so an index or colour above 32767 is stored
			// as a negative short; reading it back needs & 0xffff.
			faceA[i] = (short) in.readUnsignedShort();
			faceB[i] = (short) in.readUnsignedShort();
			faceC[i] = (short) in.readUnsignedShort();
			faceColours[i] = (short) in.readUnsignedShort();
		}
		// These blocks are read in file order. A flag set without its block shifts every later
		// read.
		if ((flags & 1) != 0) faceTypes = readBytes(in, faces);
		if ((flags & 2) != 0) facePriorities = readBytes(in, faces);
		if ((flags & 4) != 0) faceAlphas = readBytes(in, faces);
		if ((flags & 8) != 0) {
			faceTextures = new short[faces];
			faceTextureIndices = new byte[faces];
			for (int i = 0; i < faces; i++) {
				faceTextures[i] = (short) in.readUnsignedShort();
				faceTextureIndices[i] = in.readByte(false);
			}
		}
		if ((flags & 16) != 0) {
			vertexLabels = new int[vertices];
			for (int i = 0; i < vertices; i++) vertexLabels[i] = in.readUnsignedByte();
		}
		if ((flags & 32) != 0) {
			faceLabels = new int[faces];
			for (int i = 0; i < faces; i++) faceLabels[i] = in.readUnsignedByte();
		}
		if (textureCount > 0) {
			textureTypes = new byte[textureCount];
			texturePointP = new short[textureCount];
			texturePointM = new short[textureCount];
			texturePointN = new short[textureCount];
			for (int i = 0; i < textureCount; i++) {
				texturePointP[i] = (short) in.readUnsignedShort();
				texturePointM[i] = (short) in.readUnsignedShort();
				texturePointN[i] = (short) in.readUnsignedShort();
			}
		}
	}

	/**
	 * Reads count signed bytes in order. A count of zero gives an empty array, not null.
	 */
	private static byte[] readBytes(StreamBuffer in, int count) {
		byte[] out = new byte[count];
		for (int i = 0; i < count; i++) out[i] = in.readByte(false);
		return out;
	}

	/** Concatenates the non-null templates; face and texture indices are rebased. */
	ModelTemplate(ModelTemplate[] parts, int count) {
		// The first pass sums the sizes and works out which optional arrays the result needs; the
		// second pass copies.
		int vertices = 0, faces = 0, textures = 0, steps = 0, blends = 0, emitters = 0;
		// -1 marks that no part's default priority has been seen yet.
		defaultPriority = -1;
		boolean types = false, priorities = false, alphas = false, labels = false, texIndices = false, textured = false;
		for (int i = 0; i < count; i++) {
			ModelTemplate t = parts[i];
			if (t == null) continue;
			vertices += t.vertexCount;
			faces += t.faceCount;
			textures += t.textureCount;
			if (t.pathSteps != null) steps += t.pathSteps.length;
			if (t.blendStates != null) blends += t.blendStates.length;
			if (t.tileMinEntries != null) emitters += t.tileMinEntries.length;
			types |= t.faceTypes != null;
			alphas |= t.faceAlphas != null;
			labels |= t.faceLabels != null;
			texIndices |= t.faceTextureIndices != null;
			textured |= t.faceTextures != null;
			// Parts with defaults 5 and 5 and no priority arrays keep defaultPriority 5 and no
			// facePriorities. Defaults 5 and 7 force a per-face array filled with each part's
			// default.
			if (t.facePriorities != null) priorities = true;
			else if (defaultPriority == -1) defaultPriority = t.defaultPriority;
			else if (defaultPriority != t.defaultPriority) priorities = true;
		}
		vertexX = new int[vertices];
		vertexY = new int[vertices];
		vertexZ = new int[vertices];
		// Always allocated here; zeros fill in for parts without labels.
		vertexLabels = new int[vertices];
		faceA = new short[faces];
		faceB = new short[faces];
		faceC = new short[faces];
		faceColours = new short[faces];
		// An optional array exists if any one part has it. Faces from parts lacking it get zero,
		// or -1 for textures and texture indices.
		if (types) faceTypes = new byte[faces];
		if (priorities) facePriorities = new byte[faces];
		if (alphas) faceAlphas = new byte[faces];
		if (labels) faceLabels = new int[faces];
		if (texIndices) faceTextureIndices = new byte[faces];
		if (textured) faceTextures = new short[faces];
		if (textures > 0) {
			textureTypes = new byte[textures];
			texturePointP = new short[textures];
			texturePointM = new short[textures];
			texturePointN = new short[textures];
		}
		if (steps > 0) pathSteps = new PathStep[steps];
		if (blends > 0) blendStates = new CameraBlendState[blends];
		if (emitters > 0) tileMinEntries = new TileMinX[emitters];
		// The counters are reused as write positions for the second pass.
		steps = blends = emitters = 0;
		for (int i = 0; i < count; i++) {
			ModelTemplate t = parts[i];
			if (t == null) continue;
			// vertexCount grows part by part, so it gives each part's offset. After a 10-vertex
			// part, the next part's face (0, 1, 2) becomes (10, 11, 12).
			int baseVertex = vertexCount, baseTexture = textureCount;
			for (int v = 0; v < t.vertexCount; v++) {
				vertexX[vertexCount] = t.vertexX[v];
				vertexY[vertexCount] = t.vertexY[v];
				vertexZ[vertexCount] = t.vertexZ[v];
				vertexLabels[vertexCount++] = t.vertexLabels != null ? t.vertexLabels[v] : 0;
			}
			for (int f = 0; f < t.faceCount; f++) {
				faceA[faceCount] = (short) (t.faceA[f] + baseVertex);
				faceB[faceCount] = (short) (t.faceB[f] + baseVertex);
				faceC[faceCount] = (short) (t.faceC[f] + baseVertex);
				faceColours[faceCount] = t.faceColours[f];
				if (types && t.faceTypes != null) faceTypes[faceCount] = t.faceTypes[f];
				if (priorities) facePriorities[faceCount] = t.facePriorities != null ? t.facePriorities[f] : t.defaultPriority;
				if (alphas && t.faceAlphas != null) faceAlphas[faceCount] = t.faceAlphas[f];
				if (labels && t.faceLabels != null) faceLabels[faceCount] = t.faceLabels[f];
				if (textured) faceTextures[faceCount] = t.faceTextures != null ? t.faceTextures[f] : -1;
				if (texIndices)
					faceTextureIndices[faceCount] = t.faceTextureIndices != null && t.faceTextureIndices[f] != -1 ? (byte) (t.faceTextureIndices[f] + baseTexture) : -1;
				faceCount++;
			}
			for (int x = 0; x < t.textureCount; x++) {
				textureTypes[textureCount] = t.textureTypes[x];
				// Mapping points are vertex indices, so they are rebased the same way as faces.
				texturePointP[textureCount] = (short) (t.texturePointP[x] + baseVertex);
				texturePointM[textureCount] = (short) (t.texturePointM[x] + baseVertex);
				texturePointN[textureCount++] = (short) (t.texturePointN[x] + baseVertex);
			}
			if (t.pathSteps != null) for (PathStep s : t.pathSteps) pathSteps[steps++] = s;
			if (t.blendStates != null) for (CameraBlendState s : t.blendStates) blendStates[blends++] = s;
			if (t.tileMinEntries != null) for (TileMinX e : t.tileMinEntries) tileMinEntries[emitters++] = e;
		}
		// Every constructor leaves usedVertexCount equal to vertexCount.
		usedVertexCount = vertexCount;
	}

	/** Adds a vertex, reusing an identical earlier one; returns its index. */
	final int addVertex(int y, byte guard, int z, int x) {
		// A linear search over all stored vertices, so adding n vertices costs O(n²) comparisons.
		// vertexLabels is not written.
		for (int i = 0; i < vertexCount; i++)
			if (vertexX[i] == x && vertexY[i] == y && vertexZ[i] == z) return i;
		// The arrays are not grown. Adding past the constructor's capacity throws
		// ArrayIndexOutOfBoundsException.
		vertexX[vertexCount] = x;
		vertexY[vertexCount] = y;
		vertexZ[vertexCount] = z;
		usedVertexCount = vertexCount + 1;
		return vertexCount++;
	}

	/** Adds a face; returns its index. */
	final int addFace(byte textureIndex, short colour, int a, byte guard, short texture, int b, byte alpha, byte type, int c) {
		// Writes faceTypes, faceTextureIndices, faceTextures and faceAlphas, so these must exist,
		// as the capacity constructor makes them. Priorities and labels are left untouched.
		faceA[faceCount] = (short) a;
		faceB[faceCount] = (short) b;
		faceC[faceCount] = (short) c;
		faceTypes[faceCount] = type;
		faceTextureIndices[faceCount] = textureIndex;
		faceColours[faceCount] = colour;
		faceTextures[faceCount] = texture;
		faceAlphas[faceCount] = alpha;
		return faceCount++;
	}

	final void translate(int z, int y, int guard, int x) {
		// Shifts only the first vertexCount vertices; guard is ignored.
		for (int i = 0; i < vertexCount; i++) {
			vertexX[i] += x;
			vertexY[i] += y;
			vertexZ[i] += z;
		}
	}

	/** Rotates about z, then x, then y; angles in 1/16384 turns. */
	final void rotate(int yaw, byte guard, int pitch, int roll) {
		// Roll turns the x-y plane, pitch the y-z plane and yaw the x-z plane, in that order.
		// Changing the order changes the result, since rotations do not commute.
		for (int i = 0; i < vertexCount; i++) {
			int x = vertexX[i], y = vertexY[i], z = vertexZ[i];
			if (roll != 0) {
				// Masking with 0x3fff wraps the angle, so 20480 acts like 4096. Products are
				// shifted right 14 to undo the table's fixed-point scale.
				int s = TrigTables.sine[roll & 0x3fff], c = TrigTables.cosine[roll & 0x3fff];
				// t holds the new x because the next line still needs the old x.
				int t = y * s + x * c >> 14;
				y = y * c - x * s >> 14;
				x = t;
			}
			if (pitch != 0) {
				int s = TrigTables.sine[pitch & 0x3fff], c = TrigTables.cosine[pitch & 0x3fff];
				int t = y * c - z * s >> 14;
				z = y * s + z * c >> 14;
				y = t;
			}
			if (yaw != 0) {
				int s = TrigTables.sine[yaw & 0x3fff], c = TrigTables.cosine[yaw & 0x3fff];
				int t = z * s + x * c >> 14;
				z = z * c - x * s >> 14;
				x = t;
			}
			vertexX[i] = x;
			vertexY[i] = y;
			vertexZ[i] = z;
		}
	}

	/** Brings an old-version mesh to the current unit size (coordinates times 1 << shift). */
	final void upgrade(int shift, byte guard) {
		// A shift of 2 turns x = 5 into 20. Large shifts overflow int silently.
		for (int i = 0; i < vertexCount; i++) {
			vertexX[i] <<= shift;
			vertexY[i] <<= shift;
			vertexZ[i] <<= shift;
		}
		// Set to 13 whatever the shift was.
		version = 13;
	}

	/** Frees the scratch buffers shared by all software models (toolkit shutdown). */
	static final void releaseAll(int guard, boolean a, boolean b) {
		// All parameters are ignored; the work is delegated entirely.
		SoftwareModel.releaseScratch();
	}
}
