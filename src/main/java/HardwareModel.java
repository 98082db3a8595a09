/**
 * A model of the hardware toolkits: the template's vertices and faces with one flat colour a
 * face, transformed on the CPU and drawn as screen triangles through the toolkit.
 */
final class HardwareModel extends VertexModel {
	private final AcceleratedToolkit toolkit;
	private int faceCount;
	private short[] faceA;
	private short[] faceB;
	private short[] faceC;
	private short[] faceColours;
	private short[] faceTextures;
	private byte[] faceAlphas;
	private byte[] faceTypes;
	/**
	 * Face indices listed per face label, built by groups; null when the template has no face
	 * labels, which makes da do nothing.
	 */
	private int[][] faceGroups;
	/**
	 * Projected screen position per vertex, filled by project and reused while long enough; H and
	 * unload drop them.
	 */
	private int[] screenX;
	private int[] screenY;

	HardwareModel(AcceleratedToolkit toolkit, ModelTemplate t, int functionMask) {
		this.toolkit = toolkit;
		this.functionMask = functionMask;
		vertexCount = t.vertexCount;
		faceCount = t.faceCount;
		// copyOf trims or zero-pads each coordinate array to exactly vertexCount entries, so
		// positions can change without touching the template.
		vertexX = java.util.Arrays.copyOf(t.vertexX, vertexCount);
		vertexY = java.util.Arrays.copyOf(t.vertexY, vertexCount);
		vertexZ = java.util.Arrays.copyOf(t.vertexZ, vertexCount);
		// Face vertex indices and types are shared with the template by reference, while colours,
		// textures and alphas are copied, so UA, ka and da change this model only.
		faceA = t.faceA;
		faceB = t.faceB;
		faceC = t.faceC;
		faceColours = java.util.Arrays.copyOf(t.faceColours, faceCount);
		faceTextures = t.faceTextures == null ? null : t.faceTextures.clone();
		faceAlphas = t.faceAlphas == null ? null : t.faceAlphas.clone();
		faceTypes = t.faceTypes;
		pathSteps = t.pathSteps;
		blendStates = t.blendStates;
		vertexGroups = groups(t.vertexLabels, vertexCount);
		faceGroups = groups(t.faceLabels, faceCount);
	}

	/**
	 * Positions and face colours, textures and alphas are cloned so the copy can be moved and
	 * recoloured alone; groups and face indices stay shared.
	 */
	private HardwareModel(HardwareModel base) {
		toolkit = base.toolkit;
		functionMask = base.functionMask;
		vertexCount = base.vertexCount;
		faceCount = base.faceCount;
		vertexX = base.vertexX.clone();
		vertexY = base.vertexY.clone();
		vertexZ = base.vertexZ.clone();
		vertexGroups = base.vertexGroups;
		faceA = base.faceA;
		faceB = base.faceB;
		faceC = base.faceC;
		faceColours = base.faceColours.clone();
		faceTextures = base.faceTextures == null ? null : base.faceTextures.clone();
		faceAlphas = base.faceAlphas == null ? null : base.faceAlphas.clone();
		faceTypes = base.faceTypes;
		faceGroups = base.faceGroups;
		pathSteps = base.pathSteps;
		blendStates = base.blendStates;
	}

	/** Indices grouped by label (labels[i] is the group of element i). */
	private static int[][] groups(int[] labels, int count) {
		if (labels == null)
			return null;
		// groupCount is the largest label plus one, and negative labels join no group. For example
		// labels {0, 2, -1, 2} give groupCount 3, sizes {1, 0, 2} and groups {{0}, {}, {1, 3}}.
		int groupCount = 0;
		for (int i = 0; i < count; i++)
			groupCount = Math.max(groupCount, labels[i] + 1);
		int[] sizes = new int[groupCount];
		for (int i = 0; i < count; i++)
			if (labels[i] >= 0)
				sizes[labels[i]]++;
		int[][] groups = new int[groupCount][];
		for (int g = 0; g < groupCount; g++)
			groups[g] = new int[sizes[g]];
		// sizes is reused as the next free slot of each group while the indices are filled in.
		java.util.Arrays.fill(sizes, 0);
		for (int i = 0; i < count; i++)
			if (labels[i] >= 0)
				groups[labels[i]][sizes[labels[i]]++] = i;
		return groups;
	}

	@Override
	final void computeBounds() {
		if (boundsValid)
			return;
		minX = minY = minZ = Integer.MAX_VALUE;
		maxX = maxY = maxZ = Integer.MIN_VALUE;
		long r2 = 0;
		long rxz = 0;
		for (int v = 0; v < vertexCount; v++) {
			int x = vertexX[v], y = vertexY[v], z = vertexZ[v];
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
			minZ = Math.min(minZ, z);
			maxZ = Math.max(maxZ, z);
			// Squared distances are taken in long so large coordinates cannot overflow int.
			long d = (long) x * x + (long) z * z;
			rxz = Math.max(rxz, d);
			r2 = Math.max(r2, d + (long) y * y);
		}
		// With no vertices the minimums and maximums would stay at the int extremes, so they are
		// set to 0.
		if (vertexCount == 0)
			minX = maxX = minY = maxY = minZ = maxZ = 0;
		// Adding 0.99 before truncating rounds most non-integer roots up, so the radius reaches
		// the farthest vertex; rxz 2 gives 1.414 + 0.99, truncated to 2.
		radiusXZ = (int) (Math.sqrt(rxz) + 0.99);
		radius = (int) (Math.sqrt(r2) + 0.99);
		boundsValid = true;
	}

	@Override final boolean Q() { return faceAlphas != null; }

	@Override
	final Model copy(byte slot, int flags, boolean share) {
		// slot, flags and share are ignored: every copy is a full one made by the copy
		// constructor.
		return new HardwareModel(this);
	}

	@Override
	final void UA(short from, short to) {
		for (int f = 0; f < faceCount; f++)
			if (faceColours[f] == from)
				faceColours[f] = to;
	}

	@Override
	final void ka(short from, short to) {
		if (faceTextures != null)
			for (int f = 0; f < faceCount; f++)
				if (faceTextures[f] == from)
					faceTextures[f] = to;
	}

	/** The model holds no device objects. */
	@Override
	final void H(boolean flag) {
		// Only the projection buffers are released; project allocates them again on its next call.
		screenX = screenY = null;
	}

	@Override
	final void unload() {
		screenX = screenY = null;
	}

	/** Vertices coinciding with the other model's (after the offset) take its height. */
	@Override
	final void merge(Model other, int x, int y, int z, boolean flag) {
		// Heights are copied only when flag is set and the other model is a HardwareModel.
		if (!flag || !(other instanceof HardwareModel))
			return;
		HardwareModel o = (HardwareModel) other;
		// Vertices match on x and z alone after the offset; when several of the other model's
		// vertices match, the last one compared sets the height.
		for (int a = 0; a < vertexCount; a++)
			for (int b = 0; b < o.vertexCount; b++)
				if (vertexX[a] == o.vertexX[b] + x && vertexZ[a] == o.vertexZ[b] + z)
					vertexY[a] = o.vertexY[b] + y;
		// Heights changed, so computeBounds must recompute instead of returning early.
		boundsValid = false;
	}

	/** Animation transform of the labelled vertex groups: 0 origin, 1 translate, 2 rotate, 3 scale. */
	@Override
	final void E(int type, int[] labels, int x, int y, int z, int scale, boolean flag) {
		// E and da hand each other only the types the other handles, so neither call loops back.
		if (type == 5 || type == 7) {
			da(type, labels, x, y, z, flag, 0, null);
			return;
		}
		if (vertexGroups == null || labels == null)
			return;
		transformGroups(type, labels, x, y, z);
	}

	/** Face transform of the labelled face groups: 5 adds x * 8 to the alpha, 7 shifts the HSL colour. */
	@Override
	final void da(int type, int[] labels, int x, int y, int z, boolean flag, int mask, int[] extra) {
		if (type != 5 && type != 7) {
			E(type, labels, x, y, z, 0, flag);
			return;
		}
		if (faceGroups == null || labels == null)
			return;
		// Alphas are created on first use at 0, which render draws as fully opaque.
		if (type == 5 && faceAlphas == null)
			faceAlphas = new byte[faceCount];
		for (int label : labels) {
			if (label >= faceGroups.length)
				continue;
			for (int f : faceGroups[label]) {
				if (type == 5) {
					// Stored alpha is clamped to 0..255; 100 with x 10 gives 100 + 80 = 180.
					int a = (faceAlphas[f] & 0xff) + x * 8;
					faceAlphas[f] = (byte) (a < 0 ? 0 : a > 255 ? 255 : a);
				} else {
					// The colour packs hue in bits 10-15, saturation in bits 7-9 and lightness in
					// bits 0-6.
					int hsl = faceColours[f] & 0xffff;
					// Hue wraps modulo 64 since + binds before &: hue 60 with x 10 gives 70 & 63 =
					// 6. Saturation and lightness are clamped instead.
					int h = (hsl >> 10 & 0x3f) + x & 0x3f;
					int s = Math.max(0, Math.min(7, (hsl >> 7 & 0x7) + y / 4));
					int l = Math.max(0, Math.min(127, (hsl & 0x7f) + z));
					faceColours[f] = (short) (h << 10 | s << 7 | l);
				}
			}
		}
	}

	/** Projects every vertex through surface (the model's transform) and the view; -5000 marks a vertex outside the depth range. */
	private void project(RenderSurface surface) {
		if (screenX == null || screenX.length < vertexCount) {
			screenX = new int[vertexCount];
			screenY = new int[vertexCount];
		}
		int[] point = new int[3];
		// With a TransformMatrix surface each vertex is first rotated and translated by it; any
		// other surface projects the raw coordinates.
		TransformMatrix model = surface instanceof TransformMatrix ? (TransformMatrix) surface : null;
		for (int v = 0; v < vertexCount; v++) {
			int x = vertexX[v], y = vertexY[v], z = vertexZ[v];
			if (model != null) {
				int wx = (int) (model.m00 * x + model.m01 * y + model.m02 * z + model.tx);
				int wy = (int) (model.m10 * x + model.m11 * y + model.m12 * z + model.ty);
				int wz = (int) (model.m20 * x + model.m21 * y + model.m22 * z + model.tz);
				x = wx;
				y = wy;
				z = wz;
			}
			// a point off the viewport still projects (the clip trims the face); only one outside the depth range is culled
			if (toolkit.project(x, y, z, point)) {
				screenX[v] = point[0];
				screenY[v] = point[1];
			} else
				screenX[v] = -5000;
		}
	}

	@Override
	final void computeScreenBoundsAt(RenderSurface surface, LightingState bounds, int mode, int depth) {
		if (bounds == null)
			return;
		project(surface);
		// If every vertex is culled the bounds keep these extremes, so start ends up greater than
		// end.
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
		for (int v = 0; v < vertexCount; v++) {
			if (screenX[v] == -5000)
				continue;
			x0 = Math.min(x0, screenX[v]);
			x1 = Math.max(x1, screenX[v]);
			y0 = Math.min(y0, screenY[v]);
			y1 = Math.max(y1, screenY[v]);
		}
		bounds.startX = x0;
		bounds.startY = y0;
		bounds.endX = x1;
		bounds.endY = y1;
	}

	/** Whether the screen point is on a face (precise) or in a face's bounding box. */
	@Override
	final boolean containsPoint(int x, int y, RenderSurface surface, boolean precise) {
		project(surface);
		for (int f = 0; f < faceCount; f++) {
			int a = faceA[f], b = faceB[f], c = faceC[f];
			// A face with any culled vertex is never hit.
			if (screenX[a] == -5000 || screenX[b] == -5000 || screenX[c] == -5000)
				continue;
			int ax = screenX[a], bx = screenX[b], cx = screenX[c];
			int ay = screenY[a], by = screenY[b], cy = screenY[c];
			if (!precise) {
				if (x >= Math.min(ax, Math.min(bx, cx)) && x <= Math.max(ax, Math.max(bx, cx))
						&& y >= Math.min(ay, Math.min(by, cy)) && y <= Math.max(ay, Math.max(by, cy)))
					return true;
				continue;
			}
			if (triangleHolds(ax, ay, bx, by, cx, cy, x, y))
				return true;
		}
		return false;
	}

	/** Draws the faces as flat-coloured screen triangles; bounds, when given, get the screen box. */
	@Override
	final void render(RenderSurface surface, LightingState bounds, int flags) {
		project(surface);
		for (int f = 0; f < faceCount; f++) {
			// Faces whose type has 2 in its low two bits are not drawn.
			if (faceTypes != null && (faceTypes[f] & 3) == 2)
				continue;
			int a = faceA[f], b = faceB[f], c = faceC[f];
			if (screenX[a] == -5000 || screenX[b] == -5000 || screenX[c] == -5000)
				continue;
			// Mid grey is used while the palette table is not loaded.
			int rgb = Palette.hslToRgb == null ? 0x808080 : Palette.hslToRgb[faceColours[f] & 0xffff] & 0xffffff;
			// The stored value is transparency: stored 180 draws with alpha 75, stored 0 fully
			// opaque.
			int alpha = faceAlphas == null ? 255 : 255 - (faceAlphas[f] & 0xff);
			int argb = alpha << 24 | rgb;
			toolkit.drawPolygon(screenX[a], screenY[a], screenX[b], screenY[b], screenX[c], screenY[c], argb, argb, argb,
					alpha == 255 ? 0 : 1);
		}
		// This projects the vertices a second time to fill the box.
		if (bounds != null)
			computeScreenBoundsAt(surface, bounds, flags, 0);
	}
}
