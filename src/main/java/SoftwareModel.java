/**
 * Mesh state and transform pipeline of the pure-Java toolkit's models. It lights the template
 * into per-corner colours, applies the model operations, projects through the toolkit camera and
 * hands the projected faces to the subclass's renderFaces. Per-thread scratch (depth buckets, the
 * triangle drawer, cached copies) is bound by bindThreadBuffers.
 */
abstract class SoftwareModel extends VertexModel {
	/** Bits of depth kept when the depth range is scaled into the 2200 buckets. */
	static int depthBucketBits = 11;
	/**
	 * Filled by the static block as 65536 / i for i in 1..4095, so reciprocals[3] is 21845 and
	 * index 0 stays 0.
	 */
	static int[] reciprocals = new int[4096];
	/**
	 * These three ten-entry arrays are static, so every model shares them; releaseScratch swaps in
	 * fresh ones.
	 */
	static int[] clippedX = new int[10];
	static int[] clippedY = new int[10];
	static int[] clippedColour = new int[10];
	/**
	 * Receives the three view-space coordinates from each writeRegion call in project, which reads
	 * them back at once; it is static and shared by every model.
	 */
	private static int[] scratch = new int[3];

	/** Viewport copied from the bound drawer before faces are bucketed. */
	static final class Viewport {
		/**
		 * Only centreX and centreY are read here: project adds them to each projected x and y
		 * after syncViewport has set them.
		 */
		int clipWidth;
		int centreX;
		int centreY;
	}

	/**
	 * Supplies the camera, near clip, focal lengths, clip origin, light settings and per-thread
	 * contexts that projection and rendering read.
	 */
	SoftwareDisplayTarget toolkit;
	final Viewport renderContext = new Viewport();
	/**
	 * The thread whose scratch is bound; checkThread rebinds when another thread draws, and unload
	 * clears it so the next draw rebinds.
	 */
	private Thread boundThread;
	/**
	 * ambient is added to every light value in relight, and contrast scales its divisor, so a
	 * higher contrast flattens the shading.
	 */
	int ambient;
	int contrast;

	short[] vertexFlags;
	int faceCount;
	short[] faceVertexA;
	short[] faceVertexB;
	short[] faceVertexC;
	short[] faceColour;
	byte[] faceType;
	/**
	 * Lit corner colours; faceColourC of -1 marks a flat face whose B copies A, and -2 marks a
	 * fully transparent face that colour code and containsPoint skip.
	 */
	int[] faceColourA;
	int[] faceColourB;
	int[] faceColourC;
	/**
	 * An alpha byte of -1 (255 unsigned) counts as fully transparent in relight.
	 */
	byte[] faceAlpha;
	/**
	 * Face indices per label, built by groups; da walks them for alpha and colour changes.
	 */
	int[][] faceGroups;
	short[] faceTexture;
	byte[] faceTextureMapping;
	short[] textureVertexP;
	short[] textureVertexM;
	short[] textureVertexN;
	byte[] facePriority;
	boolean[] faceClipped;
	boolean[] nearClipped;
	LocationData[] faceEffects;
	ColourState[] effectStates;
	int faceEffectCount;
	/**
	 * allocate sets every entry to -1.
	 */
	int[] faceEffectIndex;
	ModelParticle[] particles;
	int[] particleX;
	int[] particleY;
	int[] particleDepth;

	/**
	 * Outputs of project: screen position (screenX of -5000 marks a vertex in front of the near
	 * plane), view-space coordinates, distance from the eye and fog depth.
	 */
	int[] screenX;
	int[] screenY;
	int[] viewX;
	int[] viewY;
	int[] viewZ;
	int[] vertexDistance;
	int[] vertexFogDepth;

	// per-thread scratch, taken from the bound RasterContext
	int[] vertexDepth;
	/**
	 * Per-thread scratch taken from the bound RasterContext; render grows vertexDepth and stores
	 * the larger array back into the context.
	 */
	int[] bucketCounts;
	int[][] buckets;
	int[] overflowCounts;
	int[][] overflowBuckets;
	int[] priorityCounts;
	int[][] priorityFaces;
	int[] priority10Depths;
	int[] priority11Depths;
	int[] priorityDepthSums;
	/**
	 * Five reusable models of each kind, taken from the bound RasterContext's cachedCopies and
	 * cachedBases by bindThreadBuffers.
	 */
	SoftwareModel cachedCopy1, cachedCopy2, cachedCopy3, cachedCopy4, cachedCopy5;
	SoftwareModel cachedBase1, cachedBase2, cachedBase3, cachedBase4, cachedBase5;

	static {
		// Starts at 1 so there is no division by zero.
		for (int i = 1; i < 4096; i++) reciprocals[i] = 65536 / i;
	}

	/** Frees the shared scratch (called when the toolkit shuts down). */
	static final void releaseScratch() {
		// Replaces the shared arrays instead of clearing them, so any array still held elsewhere
		// stays as it was.
		clippedX = new int[10];
		clippedY = new int[10];
		clippedColour = new int[10];
	}

	SoftwareModel(SoftwareDisplayTarget toolkit) {
		// Leaves every array null; the caller must fill the mesh before it is used.
		this.toolkit = toolkit;
	}

	/** Concatenation of the non-null models' geometry and lit colours. */
	SoftwareModel(SoftwareDisplayTarget toolkit, SoftwareModel[] models) {
		this.toolkit = toolkit;
		// The first pass totals sizes and ORs which optional arrays exist, so allocate can size
		// everything once before the second pass copies.
		int vertices = 0, faces = 0;
		boolean alpha = false, textured = false, priority = false;
		for (SoftwareModel m : models) {
			if (m == null) continue;
			vertices += m.vertexCount;
			faces += m.faceCount;
			alpha |= m.faceAlpha != null;
			textured |= m.faceTexture != null;
			priority |= m.facePriority != null;
			// OR-ing the masks keeps every operation that any part allows.
			functionMask |= m.functionMask;
		}
		allocate(vertices, faces);
		if (alpha) faceAlpha = new byte[faces];
		if (textured) {
			faceTexture = new short[faces];
			faceTextureMapping = new byte[faces];
		}
		if (priority) facePriority = new byte[faces];
		for (SoftwareModel m : models) {
			if (m == null) continue;
			// allocate leaves vertexCount and faceCount at 0, so they act as write cursors here;
			// face indices are shifted by the vertices already appended (a part after one with 10
			// vertices maps its vertex 3 to 13).
			int base = vertexCount;
			for (int v = 0; v < m.vertexCount; v++) {
				vertexX[vertexCount] = m.vertexX[v];
				vertexY[vertexCount] = m.vertexY[v];
				vertexZ[vertexCount++] = m.vertexZ[v];
			}
			for (int f = 0; f < m.faceCount; f++) {
				faceVertexA[faceCount] = (short) (m.faceVertexA[f] + base);
				faceVertexB[faceCount] = (short) (m.faceVertexB[f] + base);
				faceVertexC[faceCount] = (short) (m.faceVertexC[f] + base);
				faceColourA[faceCount] = m.faceColourA[f];
				faceColourB[faceCount] = m.faceColourB[f];
				faceColourC[faceCount] = m.faceColourC[f];
				faceColour[faceCount] = m.faceColour[f];
				// Faces from parts without alpha or priority keep 0.
				if (alpha && m.faceAlpha != null) faceAlpha[faceCount] = m.faceAlpha[f];
				if (priority && m.facePriority != null) facePriority[faceCount] = m.facePriority[f];
				if (textured) {
					// Faces from untextured parts get -1, and every mapping is set to -1.
					faceTexture[faceCount] = m.faceTexture != null ? m.faceTexture[f] : -1;
					faceTextureMapping[faceCount] = -1;
				}
				faceCount++;
			}
		}
	}

	/**
	 * Builds from a template: the colours are lit with ambient and contrast against the default
	 * light direction.
	 */
	SoftwareModel(SoftwareDisplayTarget toolkit, ModelTemplate t, int functionMask, int ambient, int contrast, int featureMask) {
		this.toolkit = toolkit;
		this.functionMask = functionMask;
		this.ambient = ambient;
		this.contrast = contrast;
		// allocate does not set the counts, so they are set right after it.
		allocate(t.vertexCount, t.faceCount);
		vertexCount = t.vertexCount;
		faceCount = t.faceCount;
		System.arraycopy(t.vertexX, 0, vertexX, 0, vertexCount);
		System.arraycopy(t.vertexY, 0, vertexY, 0, vertexCount);
		System.arraycopy(t.vertexZ, 0, vertexZ, 0, vertexCount);
		System.arraycopy(t.faceA, 0, faceVertexA, 0, faceCount);
		System.arraycopy(t.faceB, 0, faceVertexB, 0, faceCount);
		System.arraycopy(t.faceC, 0, faceVertexC, 0, faceCount);
		System.arraycopy(t.faceColours, 0, faceColour, 0, faceCount);
		faceType = t.faceTypes;
		// Alpha and textures are cloned because da (type 5) and ka write them in place, which
		// leaves the template's arrays unchanged; the other template arrays are shared.
		faceAlpha = t.faceAlphas == null ? null : (byte[]) t.faceAlphas.clone();
		facePriority = t.facePriorities;
		faceTexture = t.faceTextures == null ? null : (short[]) t.faceTextures.clone();
		faceTextureMapping = t.faceTextureIndices;
		textureVertexP = t.texturePointP;
		textureVertexM = t.texturePointM;
		textureVertexN = t.texturePointN;
		pathSteps = t.pathSteps;
		blendStates = t.blendStates;
		vertexGroups = groups(t.vertexLabels, vertexCount);
		vertexFlags = t.vertexFlags;
		faceGroups = groups(t.faceLabels, faceCount);
		// Lit against the fixed direction (-50, -10, -50), the same one merge uses when
		// relighting.
		light(-50, -10, -50);
	}

	/**
	 * Sizes all per-vertex and per-face arrays; the counts themselves are left to the caller.
	 */
	private final void allocate(int vertices, int faces) {
		vertexX = new int[vertices];
		vertexY = new int[vertices];
		vertexZ = new int[vertices];
		faceVertexA = new short[faces];
		faceVertexB = new short[faces];
		faceVertexC = new short[faces];
		faceColour = new short[faces];
		faceColourA = new int[faces];
		faceColourB = new int[faces];
		faceColourC = new int[faces];
		faceClipped = new boolean[faces];
		nearClipped = new boolean[faces];
		faceEffectIndex = new int[faces];
		for (int i = 0; i < faces; i++) faceEffectIndex[i] = -1;
		screenX = new int[vertices];
		screenY = new int[vertices];
		viewX = new int[vertices];
		viewY = new int[vertices];
		viewZ = new int[vertices];
		vertexDistance = new int[vertices];
		vertexFogDepth = new int[vertices];
	}

	/** Groups element indices by their label: result[label] lists the elements. */
	private static int[][] groups(int[] labels, int count) {
		// Three passes over the first count labels: find the highest label, count members, then
		// fill; labels {1, -1, 1, 0} give {{3}, {0, 2}}, negative labels are skipped, and null is
		// returned when no label is 0 or more.
		if (labels == null) return null;
		int max = -1;
		for (int i = 0; i < count; i++) if (labels[i] > max) max = labels[i];
		if (max < 0) return null;
		int[] sizes = new int[max + 1];
		for (int i = 0; i < count; i++) if (labels[i] >= 0) sizes[labels[i]]++;
		int[][] out = new int[max + 1][];
		for (int g = 0; g <= max; g++) {
			out[g] = new int[sizes[g]];
			sizes[g] = 0;
		}
		for (int i = 0; i < count; i++) if (labels[i] >= 0) out[labels[i]][sizes[labels[i]]++] = i;
		return out;
	}

	/** Gouraud lighting of every face corner; flat faces (type 1) get colour C = -1, fully transparent faces -2. */
	private int[] nx, ny, nz, fx, fy, fz;

	/**
	 * computeNormals must run first because relight reads the face and vertex normals it fills.
	 */
	private final void light(int lx, int ly, int lz) {
		computeNormals();
		relight(lx, ly, lz);
	}

	/** Face normals (length 256) and their sums per vertex. */
	private final void computeNormals() {
		nx = new int[vertexCount];
		ny = new int[vertexCount];
		nz = new int[vertexCount];
		fx = new int[faceCount];
		fy = new int[faceCount];
		fz = new int[faceCount];
		for (int f = 0; f < faceCount; f++) {
			int a = faceVertexA[f], b = faceVertexB[f], c = faceVertexC[f];
			int ux = vertexX[b] - vertexX[a], uy = vertexY[b] - vertexY[a], uz = vertexZ[b] - vertexZ[a];
			int vx = vertexX[c] - vertexX[a], vy = vertexY[c] - vertexY[a], vz = vertexZ[c] - vertexZ[a];
			int x = uy * vz - vy * uz, y = uz * vx - vz * ux, z = ux * vy - vx * uy;
			// Halving until each part is within 8192 keeps x*x + y*y + z*z within int range (at
			// most about 2^28); for example (20000, 0, 0) becomes (5000, 0, 0) and ends as (256,
			// 0, 0).
			while (x > 8192 || y > 8192 || z > 8192 || x < -8192 || y < -8192 || z < -8192) {
				x >>= 1;
				y >>= 1;
				z >>= 1;
			}
			int len = (int) Math.sqrt(x * x + y * y + z * z);
			// A degenerate face has length 0, which becomes 1; its normal is then zero and adds
			// nothing to its vertices.
			if (len <= 0) len = 1;
			fx[f] = x * 256 / len;
			fy[f] = y * 256 / len;
			fz[f] = z * 256 / len;
			nx[a] += fx[f]; ny[a] += fy[f]; nz[a] += fz[f];
			nx[b] += fx[f]; ny[b] += fy[f]; nz[b] += fz[f];
			nx[c] += fx[f]; ny[c] += fy[f]; nz[c] += fz[f];
		}
	}

	/** Colours of every face corner from the normals, ambient and contrast. */
	private final void relight(int lx, int ly, int lz) {
		// The default light (-50, -10, -50) has magnitude 71, so a contrast of 768 gives scale
		// 213; a result of 0 becomes 1 to keep the divisions below valid.
		int magnitude = (int) Math.sqrt(lx * lx + ly * ly + lz * lz);
		int scale = contrast * magnitude >> 8;
		if (scale == 0) scale = 1;
		for (int f = 0; f < faceCount; f++) {
			int type = faceType == null ? 0 : faceType[f] & 3;
			// Fully transparent faces get the -2 marker and no colour.
			if (faceAlpha != null && faceAlpha[f] == -1) {
				faceColourC[f] = -2;
				continue;
			}
			boolean textured = faceTexture != null && faceTexture[f] != -1;
			int hsl = faceColour[f] & 0xffff;
			// A flat face gets one light value from its face normal, divided by 1.5 times scale; B
			// copies A and C holds the -1 marker.
			if (type == 1) {
				int l = ambient + (lx * fx[f] + ly * fy[f] + lz * fz[f]) / (scale + scale / 2);
				// Textured faces keep only the clamped light value (2..126); others get their HSL
				// colour with lightness scaled by it.
				faceColourA[f] = textured ? clampLight(l) : shade(hsl, l);
				faceColourB[f] = faceColourA[f];
				faceColourC[f] = -1;
			} else {
				faceColourA[f] = cornerColour(hsl, textured, nx, ny, nz, faceVertexA[f], lx, ly, lz, scale);
				faceColourB[f] = cornerColour(hsl, textured, nx, ny, nz, faceVertexB[f], lx, ly, lz, scale);
				faceColourC[f] = cornerColour(hsl, textured, nx, ny, nz, faceVertexC[f], lx, ly, lz, scale);
			}
		}
	}

	private final int cornerColour(int hsl, boolean textured, int[] nx, int[] ny, int[] nz, int v, int lx, int ly, int lz, int scale) {
		int len = (int) Math.sqrt(nx[v] * nx[v] + ny[v] * ny[v] + nz[v] * nz[v]);
		if (len == 0) len = 1;
		// Scaling by 256 / len brings the summed vertex normal back to length 256 before the dot
		// product with the light.
		int l = ambient + (lx * nx[v] + ly * ny[v] + lz * nz[v]) * 256 / (len * scale);
		return textured ? clampLight(l) : shade(hsl, l);
	}

	private static int clampLight(int l) {
		return l < 2 ? 2 : l > 126 ? 126 : l;
	}

	/** Scales the lightness bits (low 7) of a 16-bit HSL colour by l / 128. */
	static final int shade(int hsl, int l) {
		// For lightness 64 and l = 96, 64 * 96 >> 7 = 48; the hue and saturation bits (0xff80) are
		// kept and the lightness is clamped to 2..126.
		l = (hsl & 0x7f) * l >> 7;
		return (hsl & 0xff80) | clampLight(l);
	}

	// ---- hooks of the concrete rasteriser ----
	abstract void syncViewport();
	/**
	 * project calls syncViewport, render calls setRenderFlags then renderFaces, and H and unload
	 * call clearDrawer.
	 */
	abstract void setRenderFlags(int flags);
	abstract void renderFaces(boolean clipNear, boolean lit, int depthOffset, int maxDepth, boolean hasParticles, int particleCount);
	abstract void clearDrawer();

	/** Takes the calling thread's scratch buffers; subclasses add their drawer. */
	void bindThreadBuffers(Thread thread) {
		boundThread = thread;
		// startThread's result is cast, so the toolkit must give a RasterContext for each thread.
		RasterContext context = (RasterContext) toolkit.startThread(thread);
		cachedCopy1 = context.cachedCopies[0];
		cachedCopy2 = context.cachedCopies[1];
		cachedCopy3 = context.cachedCopies[2];
		cachedCopy4 = context.cachedCopies[3];
		cachedCopy5 = context.cachedCopies[4];
		cachedBase1 = context.cachedBases[0];
		cachedBase2 = context.cachedBases[1];
		cachedBase3 = context.cachedBases[2];
		cachedBase4 = context.cachedBases[3];
		cachedBase5 = context.cachedBases[4];
	}

	final void checkThread(Thread thread) {
		// Every drawing entry point calls this first, so scratch is rebound only when the drawing
		// thread changes.
		if (boundThread != thread) bindThreadBuffers(thread);
	}

	/**
	 * Fills copy from this model. Geometry arrays are copied unless shallow; colours and alpha are
	 * copied when the copy may recolour or fade (function mask). copy and base are reused scratch
	 * models when cached is set.
	 */
	final Model buildSubModel(SoftwareModel base, SoftwareModel copy, int flags, boolean cached, boolean shallow) {
		copy.toolkit = toolkit;
		copy.functionMask = flags;
		copy.ambient = ambient;
		copy.contrast = contrast;
		copy.vertexCount = vertexCount;
		copy.faceCount = faceCount;
		// When shallow, arrays are shared unless the flags allow changing them: any of bits 0x7
		// clones vertices, 0x4000 colours, 0x10 alpha and 0x8000 textures; flags 0x1 clone
		// vertices and share colours. Without shallow everything listed is cloned.
		copy.vertexX = shallow && (flags & 0x7) == 0 ? vertexX : (int[]) vertexX.clone();
		copy.vertexY = shallow && (flags & 0x7) == 0 ? vertexY : (int[]) vertexY.clone();
		copy.vertexZ = shallow && (flags & 0x7) == 0 ? vertexZ : (int[]) vertexZ.clone();
		copy.faceVertexA = faceVertexA;
		copy.faceVertexB = faceVertexB;
		copy.faceVertexC = faceVertexC;
		copy.faceType = faceType;
		copy.faceColour = shallow && (flags & 0x4000) == 0 ? faceColour : (short[]) faceColour.clone();
		copy.faceColourA = shallow && (flags & 0x4000) == 0 ? faceColourA : (int[]) faceColourA.clone();
		copy.faceColourB = shallow && (flags & 0x4000) == 0 ? faceColourB : (int[]) faceColourB.clone();
		copy.faceColourC = shallow && (flags & 0x4000) == 0 ? faceColourC : (int[]) faceColourC.clone();
		copy.faceAlpha = faceAlpha == null || shallow && (flags & 0x10) == 0 ? faceAlpha : (byte[]) faceAlpha.clone();
		copy.faceTexture = faceTexture == null || shallow && (flags & 0x8000) == 0 ? faceTexture : (short[]) faceTexture.clone();
		copy.faceTextureMapping = faceTextureMapping;
		copy.textureVertexP = textureVertexP;
		copy.textureVertexM = textureVertexM;
		copy.textureVertexN = textureVertexN;
		copy.facePriority = facePriority;
		copy.vertexGroups = vertexGroups;
		copy.vertexFlags = vertexFlags;
		// Normals, groups, topology, effects and particles are always shared by reference, so
		// changes to them through the copy reach this model too.
		copy.nx = nx;
		copy.ny = ny;
		copy.nz = nz;
		copy.fx = fx;
		copy.fy = fy;
		copy.fz = fz;
		copy.faceGroups = faceGroups;
		copy.faceEffects = faceEffects;
		copy.effectStates = effectStates;
		copy.faceEffectCount = faceEffectCount;
		copy.faceEffectIndex = faceEffectIndex;
		copy.particles = particles;
		copy.pathSteps = pathSteps;
		copy.blendStates = blendStates;
		// The copy's projection and clip arrays are reused when large enough and replaced only
		// when too small.
		if (copy.screenX == null || copy.screenX.length < vertexCount) {
			copy.screenX = new int[vertexCount];
			copy.screenY = new int[vertexCount];
			copy.viewX = new int[vertexCount];
			copy.viewY = new int[vertexCount];
			copy.viewZ = new int[vertexCount];
			copy.vertexDistance = new int[vertexCount];
			copy.vertexFogDepth = new int[vertexCount];
		}
		if (copy.faceClipped == null || copy.faceClipped.length < faceCount) {
			copy.faceClipped = new boolean[faceCount];
			copy.nearClipped = new boolean[faceCount];
		}
		// The copy's vertices may differ from the ones its old bounds came from, so computeBounds
		// must run again.
		copy.boundsValid = false;
		return copy;
	}

	// ---- bounds ----
	@Override
	final void computeBounds() {
		// Bounds stay cached until boundsValid is cleared; radiusXZ uses only x and z.
		if (boundsValid) return;
		minX = minY = minZ = Integer.MAX_VALUE;
		maxX = maxY = maxZ = Integer.MIN_VALUE;
		int r2 = 0, rxz = 0;
		for (int v = 0; v < vertexCount; v++) {
			int x = vertexX[v], y = vertexY[v], z = vertexZ[v];
			if (x < minX) minX = x;
			if (x > maxX) maxX = x;
			if (y < minY) minY = y;
			if (y > maxY) maxY = y;
			if (z < minZ) minZ = z;
			if (z > maxZ) maxZ = z;
			int d = x * x + z * z;
			if (d > rxz) rxz = d;
			if (d + y * y > r2) r2 = d + y * y;
		}
		// A model with no vertices gets bounds of 0 instead of the MAX/MIN start values.
		if (vertexCount == 0) minX = maxX = minY = maxY = minZ = maxZ = 0;
		// Adding 0.99 rounds the root up, so sqrt(50) = 7.07 gives 8.
		radiusXZ = (int) (Math.sqrt(rxz) + 0.99);
		radius = (int) (Math.sqrt(r2) + 0.99);
		boundsValid = true;
	}

	@Override
	final void UA(short from, short to) {
		for (int f = 0; f < faceCount; f++)
			if (faceColour[f] == from) {
				// Each corner keeps its lightness relative to the old colour: with old lightness
				// 64 and corner lightness 32, l = 32 * 128 / 64 = 64, so the new corner gets half
				// of to's lightness; Math.max avoids dividing by zero.
				int l = faceColourA[f] & 0x7f;
				faceColour[f] = to;
				// Transparent faces change only their base colour; flat faces copy A into B.
				if (faceColourC[f] != -2) {
					faceColourA[f] = shade(to & 0xffff, l * 128 / Math.max(1, from & 0x7f));
					faceColourB[f] = faceColourC[f] == -1 ? faceColourA[f] : shade(to & 0xffff, (faceColourB[f] & 0x7f) * 128 / Math.max(1, from & 0x7f));
					if (faceColourC[f] != -1) faceColourC[f] = shade(to & 0xffff, (faceColourC[f] & 0x7f) * 128 / Math.max(1, from & 0x7f));
				}
			}
	}

	@Override
	final void ka(short from, short to) {
		// Replaces one texture id with another; models without textures are left as they are.
		if (faceTexture == null) return;
		for (int f = 0; f < faceCount; f++) if (faceTexture[f] == from) faceTexture[f] = to;
	}

	@Override
	final void setLighting(byte hue, byte saturation, byte lightness, int amount) {
		// Packs 6 hue, 3 saturation and 7 lightness bits into the same 16-bit layout the corner
		// colours use.
		int target = (hue & 0x3f) << 10 | (saturation & 0x7) << 7 | lightness & 0x7f;
		for (int f = 0; f < faceCount; f++) {
			if (faceColourC[f] == -2) continue;
			faceColourA[f] = blendHsl(faceColourA[f], target, amount);
			if (faceColourC[f] != -1) {
				faceColourB[f] = blendHsl(faceColourB[f], target, amount);
				faceColourC[f] = blendHsl(faceColourC[f], target, amount);
			} else faceColourB[f] = faceColourA[f];
		}
	}

	private static int blendHsl(int from, int to, int amount) {
		// Each channel moves amount / 256 of the way to the target: lightness 40 toward 100 at
		// amount 128 gives 40 + (60 * 128 >> 8) = 70.
		int h = (from >> 10 & 0x3f) + (((to >> 10 & 0x3f) - (from >> 10 & 0x3f)) * amount >> 8);
		int s = (from >> 7 & 0x7) + (((to >> 7 & 0x7) - (from >> 7 & 0x7)) * amount >> 8);
		int l = (from & 0x7f) + (((to & 0x7f) - (from & 0x7f)) * amount >> 8);
		return h << 10 | s << 7 | l;
	}

	@Override
	final boolean Q() {
		// True once an alpha array exists, which da type 5 can create.
		return faceAlpha != null;
	}

	@Override
	final void H(boolean bool) {
		clearDrawer();
	}

	@Override
	final void unload() {
		clearDrawer();
		boundThread = null;
	}

	/**
	 * Joins the shading of two models that touch (other placed at x, y, z relative to this): the
	 * normals of coinciding vertices are summed on both sides and both are relit, so the seam
	 * does not show.
	 */
	@Override
	final void merge(Model other, int x, int y, int z, boolean flag) {
		SoftwareModel o = (SoftwareModel) other;
		// Models built by the concatenating or plain constructors have no normals, so nothing is
		// joined for them.
		if (nx == null || o.nx == null) return;
		boolean joined = false;
		// Every vertex pair is compared, with other's vertices offset by (x, y, z); both sides are
		// relit only when at least one pair coincides.
		for (int a = 0; a < vertexCount; a++)
			for (int b = 0; b < o.vertexCount; b++)
				if (vertexX[a] == o.vertexX[b] + x && vertexY[a] == o.vertexY[b] + y && vertexZ[a] == o.vertexZ[b] + z) {
					int sx = nx[a] + o.nx[b], sy = ny[a] + o.ny[b], sz = nz[a] + o.nz[b];
					nx[a] = o.nx[b] = sx;
					ny[a] = o.ny[b] = sy;
					nz[a] = o.nz[b] = sz;
					joined = true;
				}
		if (joined) {
			relight(-50, -10, -50);
			o.relight(-50, -10, -50);
		}
	}

	/**
	 * Animation transform on the vertex groups in labels: 0 sets the origin to the groups'
	 * centre plus (x, y, z), 1 translates, 2 rotates (x, y, z in 1/256 turns), 3 scales (128 = 1).
	 */
	@Override
	final void E(int type, int[] labels, int x, int y, int z, int scale, boolean flag) {
		if (vertexGroups == null || labels == null) return;
		// Face types 5 and 7 go to da, and da sends every other type back here, so neither
		// forwards a type the other would return.
		if (type == 5 || type == 7) {
			da(type, labels, x, y, z, flag, 0, null);
			return;
		}
		transformGroups(type, labels, x, y, z);
	}

	/** Vertices outside the part mask (when one is set) are left out of the animation steps. */
	@Override
	final boolean skipVertex(int v) {
		// A partMask of 0 means no mask, so no vertex is skipped.
		return partMask != 0 && vertexFlags != null && (vertexFlags[v] & partMask) == 0;
	}

	/**
	 * Face transform on the labelled face groups: type 5 adds x * 8 to the alpha, type 7 shifts
	 * the HSL colour (x hue, y saturation, z lightness).
	 */
	@Override
	final void da(int type, int[] labels, int x, int y, int z, boolean flag, int mask, int[] extra) {
		if (type != 5 && type != 7) {
			E(type, labels, x, y, z, 0, flag);
			return;
		}
		if (faceGroups == null || labels == null) return;
		// The alpha array is created on first use, all 0.
		if (type == 5 && faceAlpha == null) faceAlpha = new byte[faceCount];
		for (int label : labels) {
			// Labels with no face group are skipped.
			if (label >= faceGroups.length) continue;
			for (int f : faceGroups[label]) {
				if (type == 5) {
					// Alpha 200 with x = 10 gives 280, clamped to 255, stored as byte -1, the
					// value relight treats as fully transparent.
					int a = (faceAlpha[f] & 0xff) + x * 8;
					faceAlpha[f] = (byte) (a < 0 ? 0 : a > 255 ? 255 : a);
				} else if (faceColourC[f] != -2) {
					faceColourA[f] = shiftHsl(faceColourA[f], x, y, z);
					faceColourB[f] = faceColourC[f] == -1 ? faceColourA[f] : shiftHsl(faceColourB[f], x, y, z);
					if (faceColourC[f] != -1) faceColourC[f] = shiftHsl(faceColourC[f], x, y, z);
				}
			}
		}
	}

	private static int shiftHsl(int hsl, int dh, int ds, int dl) {
		// Hue wraps within 64 steps (62 + 3 gives 1); saturation moves by ds / 4 and is clamped to
		// 0..7, and lightness is clamped to 0..127.
		int h = (hsl >> 10 & 0x3f) + dh & 0x3f;
		int s = (hsl >> 7 & 0x7) + ds / 4;
		int l = (hsl & 0x7f) + dl;
		s = s < 0 ? 0 : s > 7 ? 7 : s;
		l = l < 0 ? 0 : l > 127 ? 127 : l;
		return h << 10 | s << 7 | l;
	}

	// ---- drawing ----
	@Override
	final void computeScreenBoundsAt(RenderSurface surface, LightingState bounds, int mode, int depth) {
		// Without a bounds object there is nothing to fill, so no projection is done.
		if (bounds == null) return;
		checkThread(Thread.currentThread());
		project(surface);
		fillBounds(bounds);
	}

	@Override
	final boolean containsPoint(int x, int y, RenderSurface surface, boolean precise) {
		checkThread(Thread.currentThread());
		project(surface);
		for (int f = 0; f < faceCount; f++) {
			if (faceColourC[f] == -2) continue;
			int a = faceVertexA[f], b = faceVertexB[f], c = faceVertexC[f];
			// Faces with a vertex in front of the near plane have no screen position and cannot be
			// hit.
			if (screenX[a] == -5000 || screenX[b] == -5000 || screenX[c] == -5000) continue;
			// Screen positions are relative to the clip origin, so clipLeft and clipTop are added
			// before comparing with x and y.
			int ax = screenX[a] + toolkit.clipLeft, bx = screenX[b] + toolkit.clipLeft, cx = screenX[c] + toolkit.clipLeft;
			int ay = screenY[a] + toolkit.clipTop, by = screenY[b] + toolkit.clipTop, cy = screenY[c] + toolkit.clipTop;
			// The quick test accepts any point inside a face's bounding box; the precise one tests
			// the triangle itself.
			if (!precise) {
				if (x >= Math.min(ax, Math.min(bx, cx)) && x <= Math.max(ax, Math.max(bx, cx)) && y >= Math.min(ay, Math.min(by, cy)) && y <= Math.max(ay, Math.max(by, cy))) return true;
				continue;
			}
			if (triangleHolds(ax, ay, bx, by, cx, cy, x, y)) return true;
		}
		return false;
	}

	/**
	 * View-space depth range from the latest project call, including vertices in front of the near
	 * plane; render reads it.
	 */
	private int projectedMinZ, projectedMaxZ;

	/** Transforms every vertex by camera * surface and projects it; -5000 marks vertices in front of the near plane. */
	private final void project(RenderSurface surface) {
		CameraMatrix camera = toolkit.camera;
		// full is built from toolkit.camera and, when surface is a CameraMatrix, multiplied by it;
		// other surfaces add nothing.
		CameraMatrix full = new CameraMatrix();
		full.la(camera);
		if (surface instanceof CameraMatrix) full.multiply((CameraMatrix) surface);
		// syncViewport runs first because the projection reads centreX and centreY.
		syncViewport();
		int nearClip = toolkit.nearClip;
		projectedMinZ = Integer.MAX_VALUE;
		projectedMaxZ = Integer.MIN_VALUE;
		for (int v = 0; v < vertexCount; v++) {
			full.writeRegion(vertexX[v], vertexY[v], vertexZ[v], scratch);
			int x = scratch[0], y = scratch[1], z = scratch[2];
			viewX[v] = x;
			viewY[v] = y;
			viewZ[v] = z;
			vertexFogDepth[v] = z;
			// The squares are taken in double because an int square overflows above 46340.
			vertexDistance[v] = (int) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
			if (z < projectedMinZ) projectedMinZ = z;
			if (z > projectedMaxZ) projectedMaxZ = z;
			if (z >= nearClip) {
				// With centreX 256, x 100, focalX 512 and z 400, screenX is 256 + 128 = 384.
				screenX[v] = renderContext.centreX + x * toolkit.focalX / z;
				screenY[v] = renderContext.centreY + y * toolkit.focalY / z;
			} else screenX[v] = -5000;
		}
	}

	private final void fillBounds(LightingState bounds) {
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
		for (int v = 0; v < vertexCount; v++) {
			if (screenX[v] == -5000) continue;
			if (screenX[v] < x0) x0 = screenX[v];
			if (screenX[v] > x1) x1 = screenX[v];
			if (screenY[v] < y0) y0 = screenY[v];
			if (screenY[v] > y1) y1 = screenY[v];
		}
		// When every vertex is in front of the near plane, x0 stays above x1 and hit is false.
		bounds.hit = x0 <= x1;
		if (!bounds.hit) return;
		bounds.startX = x0 + toolkit.clipLeft;
		bounds.startY = y0 + toolkit.clipTop;
		bounds.endX = x1 + toolkit.clipLeft;
		bounds.endY = y1 + toolkit.clipTop;
		// Half the larger extent: x 10..50 and y 20..40 give radius 20.
		bounds.radius = Math.max(x1 - x0, y1 - y0) >> 1;
	}

	@Override
	final void render(RenderSurface surface, LightingState bounds, int flags) {
		render(surface, bounds, null, flags);
	}

	/** Projects, buckets and rasterises the model on the calling thread. */
	final void render(RenderSurface surface, LightingState bounds, ClientSceneFlags scene, int flags) {
		// Returns early for empty models and for models whose every vertex lies in front of the
		// near plane.
		if (vertexCount == 0) return;
		checkThread(Thread.currentThread());
		project(surface);
		if (projectedMaxZ < toolkit.nearClip) return;
		// Depths are taken relative to the nearest vertex, kept at 0 or more: with a minimum z of
		// 300, a vertex at 450 gets depth 150.
		int depthOffset = projectedMinZ < 0 ? 0 : projectedMinZ;
		// vertexDepth must already be non-null here; a larger array is stored back in the thread's
		// context so the next binding on that thread gets it.
		if (vertexDepth.length < vertexCount) {
			vertexDepth = new int[vertexCount];
			((RasterContext) toolkit.startThread(Thread.currentThread())).vertexDepth = vertexDepth;
		}
		for (int v = 0; v < vertexCount; v++) {
			int d = viewZ[v] - depthOffset;
			vertexDepth[v] = d < 0 ? 0 : d;
		}
		int maxDepth = projectedMaxZ - depthOffset;
		if (bounds != null) fillBounds(bounds);
		setRenderFlags(flags);
		// Light is applied only when enabled and the farthest vertex is beyond farLimit; near
		// clipping is asked for when any vertex lies in front of the near plane.
		boolean lit = toolkit.lightEnabled && projectedMaxZ > toolkit.farLimit;
		renderFaces(projectedMinZ < toolkit.nearClip, lit, depthOffset, maxDepth, false, 0);
	}
}
