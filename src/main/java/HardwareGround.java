import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeapBuffer;

/**
 * The ground of the hardware toolkits. The scene builder hands it each tile's triangles
 * (drawStrip for ground, fillBuffers for overlays); they are kept as one vertex list (float
 * position, its x and z as texture coordinates) uploaded once into a vertex buffer, and per tile
 * as an index list. Each face goes to the batch of its material (MeshBufferSlot: texture and
 * texture scale, -1 for none), which holds the colours of its vertices; a frame draws the visible
 * tiles batch by batch with the batch's texture bound, then the light mesh of each point light
 * over the ground (GroundLightMesh, built from the tiles' faces) whose tiles are in view.
 */
final class HardwareGround extends GroundSurface {
	private final int[][] cornerHeights;
	private final int[][] shades;
	private final int[] tileColours;
	private float[] positions = new float[3 * 1024];
	private int[] colours = new int[1024];
	/** Light level (0..127) and material batch of each vertex. */
	private int[] lightLevels = new int[1024];
	private MeshBufferSlot[] vertexSlots = new MeshBufferSlot[1024];
	/** The material batches, one for each texture and texture scale. */
	private final java.util.ArrayList<MeshBufferSlot> slots = new java.util.ArrayList<MeshBufferSlot>();
	private int vertexCount;
	private VertexBuffer vertexBuffer;
	private boolean uploaded;
	/** The light meshes of the point lights over this ground (applyLight). */
	private final java.util.ArrayList<GroundLightMesh> lights = new java.util.ArrayList<GroundLightMesh>();

	HardwareGround(AcceleratedToolkit toolkit, int width, int height, int[][] heights, int[][] shades, int tileSize,
			int flags) {
		super(width, height, tileSize);
		this.toolkit = toolkit;
		this.flags = flags;
		this.cornerHeights = heights;
		this.shades = new int[width + 1][height + 1];
		this.tileColours = new int[width * height];
		this.vertexLayout = toolkit.groundDeclaration;
	}

	/** ARGB of an HSL colour, lit by a corner's shade (0 full light, 128 dark). */
	private static int rgb(int hsl, int shade) {
		// Mid grey stands in when no palette table exists.
		int rgb = Palette.hslToRgb == null ? 0x808080 : Palette.hslToRgb[hsl & 0xffff];
		// Shade 0 gives light 128, the full channel; shade 128 or more gives black. A channel of
		// 200 at shade 32: 200 * 96 >> 7 = 150.
		int light = Math.max(0, 128 - shade);
		int r = (rgb >> 16 & 0xff) * light >> 7;
		int g = (rgb >> 8 & 0xff) * light >> 7;
		int b = (rgb & 0xff) * light >> 7;
		return 0xff000000 | r << 16 | g << 8 | b;
	}

	/** The batch of a material: texture (-1 none, or a colour-only material) and texture scale. */
	private MeshBufferSlot slot(int texture, int[] scales, int index) {
		// Colour-only materials fall into the untextured batch.
		if (texture != -1 && toolkit.owner.getTile(-110, texture).colourOnly)
			texture = -1;
		// Every untextured face uses scale size, so all of them share one batch.
		int scale = texture == -1 ? size : scales[index];
		for (MeshBufferSlot slot : slots)
			if (slot.textureId == texture && slot.scale == scale)
				return slot;
		MeshBufferSlot slot = new MeshBufferSlot(this, texture, scale, 0, 0, 0);
		slots.add(slot);
		return slot;
	}

	/**
	 * A corner of a face of slot: coloured by its HSL colour, or, textured, grey by its light
	 * (as the batch tints it).
	 */
	private int addVertex(int tileX, int tileZ, int px, int pz, int heightOffset, int hsl, MeshBufferSlot slot) {
		if (vertexCount == colours.length) {
			// The four arrays grow together. The later two copy to the new colours.length, so all
			// stay equal in length, with positions three times that.
			positions = java.util.Arrays.copyOf(positions, positions.length * 2);
			colours = java.util.Arrays.copyOf(colours, colours.length * 2);
			lightLevels = java.util.Arrays.copyOf(lightLevels, colours.length);
			vertexSlots = java.util.Arrays.copyOf(vertexSlots, colours.length);
		}
		int shade = shadeAt(tileX, tileZ, px, pz);
		// Clamped to 127, one below rgb's full light of 128, so shade 0 gives 127 here.
		lightLevels[vertexCount] = Math.min(127, Math.max(0, 128 - shade));
		vertexSlots[vertexCount] = slot;
		int worldX = (tileX << sizeShift) + px;
		int worldZ = (tileZ << sizeShift) + pz;
		positions[3 * vertexCount] = worldX;
		positions[3 * vertexCount + 1] = getHeight(worldX, worldZ) + heightOffset;
		positions[3 * vertexCount + 2] = worldZ;
		// A textured vertex gets level * 2 in each channel, at most 254, with no alpha byte.
		colours[vertexCount] = slot.textureId == -1 ? rgb(hsl, shade) : lightLevels[vertexCount] * 0x020202;
		// Any new vertex makes the next upload run again.
		uploaded = false;
		// Callers keep this index as a short and read it back with & 0xffff.
		return vertexCount++;
	}

	private int shadeAt(int tileX, int tileZ, int px, int pz) {
		// A px or pz equal to size picks the next corner; Math.min keeps the index inside the
		// (width + 1) by (height + 1) shade grid. With size 128, px 128 on tile 3 reads column 4.
		return shades[Math.min(width, tileX + (px >= size ? 1 : 0))][Math.min(height, tileZ + (pz >= size ? 1 : 0))];
	}

	/** A tile's first count vertex indices, with each vertex's offsets within the tile. */
	private void setTile(int tileX, int tileZ, short[] indices, int[] offsetsX, int[] offsetsZ, int count, int colour) {
		// Trimmed to count, so a tile with no kept face gets an empty list, not null, and
		// markVisible still counts it.
		tileIndices[tileX + tileZ * width] = java.util.Arrays.copyOf(indices, count);
		tileColours[tileX + tileZ * width] = colour;
		faceIndices[tileX][tileZ] = new int[count];
		for (int i = 0; i < count; i++)
			faceIndices[tileX][tileZ][i] = indices[i] & 0xffff;
		vertexOffsetsX[tileX][tileZ] = java.util.Arrays.copyOf(offsetsX, count);
		vertexOffsetsZ[tileX][tileZ] = java.util.Arrays.copyOf(offsetsZ, count);
	}

	/** Ground triangles of a tile: vertices in threes, one HSL colour each (-1: not drawn). */
	@Override
	final void drawStrip(int tileX, int tileZ, int[] x, int[] heightOffsets, int[] z, int[] levels, int[] hsl, int[] hsl2,
			int[] textures, int[] textureUVs, int levelVar, int levelCoeff, int level, boolean backface) {
		if (x == null || x.length < 3)
			return;
		// Rounds down to whole triangles: 7 vertices give room for 6.
		short[] indices = new short[x.length / 3 * 3];
		int[] offsetsX = new int[indices.length], offsetsZ = new int[indices.length];
		int count = 0;
		int colour = 0;
		for (int v = 0; v + 2 < x.length; v += 3) {
			// A skipped triangle takes no index, so count / 3 numbers only the kept faces.
			if (hsl[v] == -1)
				continue;
			MeshBufferSlot slot = slot(textures[v], textureUVs, v);
			slot.setFlag(true, tileZ, tileX, count / 3);
			for (int corner = v; corner < v + 3; corner++) {
				offsetsX[count] = x[corner];
				offsetsZ[count] = z[corner];
				indices[count++] = (short) addVertex(tileX, tileZ, x[corner], z[corner],
						heightOffsets == null ? 0 : heightOffsets[corner], hsl[corner], slot);
				// The tile's minimap colour ends as that of the last kept corner. It is 0 when
				// none is kept, and computeVisibility skips 0.
				colour = rgb(hsl[corner], shadeAt(tileX, tileZ, x[corner], z[corner]));
			}
		}
		setTile(tileX, tileZ, indices, offsetsX, offsetsZ, count, colour);
	}

	/** Overlay triangles of a tile: corners a, b, c index the vertices, one HSL colour a triangle. */
	@Override
	final void fillBuffers(int tileX, int tileZ, int[] x, int[] heightOffsets, int[] z, int[] levels, int[] a, int[] b,
			int[] c, int[] hsl, int[] hsl2, int[] textures, int[] textureUVs, int levelX, int levelY, int levelZ,
			boolean cached) {
		// One triangle for each hsl entry, three indices each.
		short[] indices = new short[hsl.length * 3];
		int[] offsetsX = new int[indices.length], offsetsZ = new int[indices.length];
		int count = 0;
		int colour = 0;
		for (int t = 0; t < hsl.length; t++) {
			// Any negative colour skips the triangle here, not only -1.
			if (hsl[t] < 0)
				continue;
			MeshBufferSlot slot = slot(textures[t], textureUVs, t);
			slot.setFlag(true, tileZ, tileX, count / 3);
			for (int corner : new int[] { a[t], b[t], c[t] }) {
				offsetsX[count] = x[corner];
				offsetsZ[count] = z[corner];
				indices[count++] = (short) addVertex(tileX, tileZ, x[corner], z[corner],
						heightOffsets == null ? 0 : heightOffsets[corner], hsl[t], slot);
				colour = rgb(hsl[t], shadeAt(tileX, tileZ, x[corner], z[corner]));
			}
		}
		setTile(tileX, tileZ, indices, offsetsX, offsetsZ, count, colour);
	}

	/** Height at a fine position, interpolated between the tile corners (0 off the ground). */
	@Override
	final int getHeight(int x, int z) {
		int tileX = x >> sizeShift;
		int tileZ = z >> sizeShift;
		// Positions left of or below the ground shift to negative tiles and also give 0.
		if (tileX < 0 || tileZ < 0 || tileX > width - 1 || tileZ > height - 1)
			return 0;
		// The mask assumes size equals 1 << sizeShift. With size 128, x 200 gives tile 1 and dx
		// 72, so near = (h[1] * 56 + h[2] * 72) >> 7.
		int dx = x & size - 1;
		int dz = z & size - 1;
		int near = cornerHeights[tileX][tileZ] * (size - dx) + cornerHeights[tileX + 1][tileZ] * dx >> sizeShift;
		int far = cornerHeights[tileX][tileZ + 1] * (size - dx) + cornerHeights[tileX + 1][tileZ + 1] * dx >> sizeShift;
		return near * (size - dz) + far * dz >> sizeShift;
	}

	@Override
	final int getTileLevel(int x, int z) {
		return cornerHeights[x][z];
	}

	/** Darkens a corner (keeps the largest shade asked for). */
	@Override
	final void shadeTile(int x, int z, int shade) {
		// Keeps the darkest shade, so the order of calls does not matter.
		if (shades[x][z] < shade)
			shades[x][z] = shade;
	}

	/** A point light over the tiles data marks (its area, row by row): its light mesh, drawn with the ground. */
	@Override
	final void applyLight(Light light, int[] data) {
		// Light meshes are only added, never removed, by this class.
		lights.add(new GroundLightMesh(toolkit, this, light, data));
	}

	/** The walk's per-tile draw: markVisible has drawn the whole block already. */
	@Override
	final void markDirty(int x, int z) {
	}

	/** The building is over: the vertices go to the device. */
	@Override
	final void flush() {
		upload();
	}

	private void upload() {
		// Runs only when vertices changed since the last upload; with no vertices nothing is
		// created.
		if (uploaded || vertexCount == 0)
			return;
		// 20 bytes a vertex: five floats, x, y, z and then x, z again as u, v.
		NativeHeapBuffer data = toolkit.allocateHeapBuffer(false, vertexCount * 20, 1);
		Stream stream = new Stream(data);
		boolean little = Stream.a();
		// Every batch is sized for the whole vertex list.
		for (MeshBufferSlot slot : slots)
			slot.allocateBuffer(vertexCount, 0xffff);
		for (int v = 0; v < vertexCount; v++) {
			// position x, y, z, then x and z again as texture coordinates
			for (int axis : new int[] { 0, 1, 2, 0, 2 })
				if (little)
					stream.b(positions[3 * v + axis]);
				else
					stream.a(positions[3 * v + axis]);
			vertexSlots[v].writeColor(colours[v], 1.0F, v, (byte) 91, lightLevels[v]);
			vertexSlots[v].writeVertexCount(v, -128);
		}
		stream.c();
		if (vertexBuffer == null)
			vertexBuffer = toolkit.createVertexBuffer(false, (byte) 79);
		// Stride 20 matches the five floats written for each vertex.
		vertexBuffer.uploadSource(data, 20, vertexCount * 20, 102);
		data.b();
		for (MeshBufferSlot slot : slots)
			slot.bindBuffer(vertexCount, 4);
		uploaded = true;
	}

	/** Draws the tiles px - s to px + s - 1 (and z alike) that tiles[dx][dz] marks visible. */
	@Override
	final void markVisible(int px, int pz, int s, boolean[][] tiles, boolean check) {
		upload();
		// (2s)^2 slots, room for every tile of the block: s 3 gives 36.
		int[] visible = new int[4 * s * s];
		int count = 0;
		// tiles is relative to the block: tiles[0][0] is tile (px - s, pz - s).
		for (int dx = 0; dx < 2 * s; dx++)
			for (int dz = 0; dz < 2 * s; dz++) {
				int tileX = px - s + dx;
				int tileZ = pz - s + dz;
				// Tiles off the ground or without an index list are left out, so a block at the
				// edge draws fewer tiles.
				if (tiles[dx][dz] && tileX >= 0 && tileX < width && tileZ >= 0 && tileZ < height
						&& tileIndices[tileX + tileZ * width] != null)
					visible[count++] = tileX + tileZ * width;
			}
		// With no visible tile, neither the batches nor the lights are drawn.
		if (count == 0)
			return;
		// The vertex stream is bound before the batches draw from it.
		toolkit.setVertexStream(1, 0, vertexBuffer);
		for (MeshBufferSlot slot : slots)
			slot.uploadTriangles(false, count, visible);
		toolkit.bindTexture((byte) 122, -1, false, false);
		for (GroundLightMesh light : lights)
			light.applyLightMask(px, 0, s, tiles, pz);
	}

	/**
	 * Draws the tiles startX..endX, startZ..endZ top-down (the minimap), scale pixels a tile, from
	 * originX, originY, where visible marks them.
	 */
	@Override
	final void computeVisibility(int originX, int originY, int scale, int startX, int startZ, int endX, int endZ,
			boolean[][] visible) {
		// visible is indexed from startX and startZ even when the loop starts at 0.
		for (int tileX = Math.max(0, startX); tileX <= endX && tileX < width; tileX++)
			for (int tileZ = Math.max(0, startZ); tileZ <= endZ && tileZ < height; tileZ++) {
				int colour = tileColours[tileX + tileZ * width];
				// Colour 0 marks a tile with no kept face, and it is not drawn. endZ - tileZ puts
				// higher z nearer the top: tile endZ lands on the first row.
				if (colour != 0 && (visible == null || visible[tileX - startX][tileZ - startZ]))
					toolkit.C(originX + (tileX - startX) * scale, originY + (endZ - tileZ) * scale, scale, scale, colour, 0);
			}
	}

	/** Shadow sprites are drawn by the toolkit's shadow renderer, not into this ground. */
	@Override
	final boolean canDrawAt(ConsoleBuffer buffer, int x, int y, int width, int height, boolean mirror) {
		return false;
	}

	@Override
	final ConsoleBuffer resample(int x, int y, ConsoleBuffer buffer) {
		return null;
	}

	@Override
	final void drawTile(ConsoleBuffer buffer, int x, int y, int width, int height, boolean mirror) {
	}

	@Override
	final void drawOverlay(ConsoleBuffer buffer, int x, int y, int width, int height, boolean mirror) {
	}
}
