import jaclib.memory.Buffer;
import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeapBuffer;

/**
 * The ground of the hardware toolkits. The scene builder hands it each tile's triangles
 * (drawStrip for ground, fillBuffers for overlays); they are kept as one vertex list (float
 * position, packed colour) uploaded once into a vertex buffer, and per tile as an index list, so
 * a frame draws the visible tiles with one indexed call, then the light mesh of each point light
 * over the ground (GroundLightMesh, built from the tiles' faces) whose tiles are in view.
 */
final class HardwareGround extends GroundSurface {
	private final int[][] cornerHeights;
	private final int[][] shades;
	private final int[] tileColours;
	private float[] positions = new float[3 * 1024];
	private int[] colours = new int[1024];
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
		this.vertexLayout = toolkit.lightDeclaration;
	}

	/** ARGB of an HSL colour, lit by a corner's shade (0 full light, 128 dark). */
	private static int rgb(int hsl, int shade) {
		int rgb = Palette.hslToRgb == null ? 0x808080 : Palette.hslToRgb[hsl & 0xffff];
		int light = Math.max(0, 128 - shade);
		int r = (rgb >> 16 & 0xff) * light >> 7;
		int g = (rgb >> 8 & 0xff) * light >> 7;
		int b = (rgb & 0xff) * light >> 7;
		return 0xff000000 | r << 16 | g << 8 | b;
	}

	private int addVertex(int tileX, int tileZ, int px, int pz, int heightOffset, int colour) {
		if (vertexCount == colours.length) {
			positions = java.util.Arrays.copyOf(positions, positions.length * 2);
			colours = java.util.Arrays.copyOf(colours, colours.length * 2);
		}
		int worldX = (tileX << sizeShift) + px;
		int worldZ = (tileZ << sizeShift) + pz;
		positions[3 * vertexCount] = worldX;
		positions[3 * vertexCount + 1] = getHeight(worldX, worldZ) + heightOffset;
		positions[3 * vertexCount + 2] = worldZ;
		colours[vertexCount] = colour;
		uploaded = false;
		return vertexCount++;
	}

	private int shadeAt(int tileX, int tileZ, int px, int pz) {
		return shades[Math.min(width, tileX + (px >= size ? 1 : 0))][Math.min(height, tileZ + (pz >= size ? 1 : 0))];
	}

	/** A tile's first count vertex indices, with each vertex's offsets within the tile. */
	private void setTile(int tileX, int tileZ, short[] indices, int[] offsetsX, int[] offsetsZ, int count, int colour) {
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
		short[] indices = new short[x.length / 3 * 3];
		int[] offsetsX = new int[indices.length], offsetsZ = new int[indices.length];
		int count = 0;
		int colour = 0;
		for (int v = 0; v + 2 < x.length; v += 3) {
			if (hsl[v] == -1)
				continue;
			for (int corner = v; corner < v + 3; corner++) {
				int argb = rgb(hsl[corner], shadeAt(tileX, tileZ, x[corner], z[corner]));
				offsetsX[count] = x[corner];
				offsetsZ[count] = z[corner];
				indices[count++] = (short) addVertex(tileX, tileZ, x[corner], z[corner],
						heightOffsets == null ? 0 : heightOffsets[corner], argb);
				colour = argb;
			}
		}
		setTile(tileX, tileZ, indices, offsetsX, offsetsZ, count, colour);
	}

	/** Overlay triangles of a tile: corners a, b, c index the vertices, one HSL colour a triangle. */
	@Override
	final void fillBuffers(int tileX, int tileZ, int[] x, int[] heightOffsets, int[] z, int[] levels, int[] a, int[] b,
			int[] c, int[] hsl, int[] hsl2, int[] textures, int[] textureUVs, int levelX, int levelY, int levelZ,
			boolean cached) {
		short[] indices = new short[hsl.length * 3];
		int[] offsetsX = new int[indices.length], offsetsZ = new int[indices.length];
		int count = 0;
		int colour = 0;
		for (int t = 0; t < hsl.length; t++) {
			if (hsl[t] < 0)
				continue;
			for (int corner : new int[] { a[t], b[t], c[t] }) {
				int argb = rgb(hsl[t], shadeAt(tileX, tileZ, x[corner], z[corner]));
				offsetsX[count] = x[corner];
				offsetsZ[count] = z[corner];
				indices[count++] = (short) addVertex(tileX, tileZ, x[corner], z[corner],
						heightOffsets == null ? 0 : heightOffsets[corner], argb);
				colour = argb;
			}
		}
		setTile(tileX, tileZ, indices, offsetsX, offsetsZ, count, colour);
	}

	/** Height at a fine position, interpolated between the tile corners (0 off the ground). */
	@Override
	final int getHeight(int x, int z) {
		int tileX = x >> sizeShift;
		int tileZ = z >> sizeShift;
		if (tileX < 0 || tileZ < 0 || tileX > width - 1 || tileZ > height - 1)
			return 0;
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
		if (shades[x][z] < shade)
			shades[x][z] = shade;
	}

	/** A point light over the tiles data marks (its area, row by row): its light mesh, drawn with the ground. */
	@Override
	final void applyLight(Light light, int[] data) {
		lights.add(new GroundLightMesh(toolkit, this, light, data));
	}

	@Override
	final void markDirty(int x, int z) {
		uploaded = false;
	}

	/** The building is over: the vertices go to the device. */
	@Override
	final void flush() {
		upload();
	}

	private void upload() {
		if (uploaded || vertexCount == 0)
			return;
		NativeHeapBuffer data = toolkit.allocateHeapBuffer(false, vertexCount * 16, 1);
		Stream stream = new Stream(data);
		boolean little = Stream.a();
		for (int v = 0; v < vertexCount; v++) {
			for (int axis = 0; axis < 3; axis++)
				if (little)
					stream.b(positions[3 * v + axis]);
				else
					stream.a(positions[3 * v + axis]);
			int argb = colours[v];
			// red first for OpenGL, blue first for Direct3D
			stream.c(toolkit.colorOrder == 1 ? argb >> 16 : argb);
			stream.c(argb >> 8);
			stream.c(toolkit.colorOrder == 1 ? argb : argb >> 16);
			stream.c(argb >>> 24);
		}
		stream.c();
		if (vertexBuffer == null)
			vertexBuffer = toolkit.createVertexBuffer(false, (byte) 79);
		vertexBuffer.uploadSource(data, 16, vertexCount * 16, 102);
		data.b();
		uploaded = true;
	}

	/** Draws the tiles px - s to px + s - 1 (and z alike) that tiles[dx][dz] marks visible. */
	@Override
	final void markVisible(int px, int pz, int s, boolean[][] tiles, boolean check) {
		upload();
		int count = 0;
		for (int dx = 0; dx < 2 * s; dx++)
			for (int dz = 0; dz < 2 * s; dz++) {
				int tileX = px - s + dx;
				int tileZ = pz - s + dz;
				if (tiles[dx][dz] && tileX >= 0 && tileX < width && tileZ >= 0 && tileZ < height
						&& tileIndices[tileX + tileZ * width] != null)
					count += tileIndices[tileX + tileZ * width].length;
			}
		if (count == 0)
			return;
		IndexBuffer indexBuffer = toolkit.getIndexBuffer(count, (byte) 124);
		Buffer memory = indexBuffer.map(true, (byte) 67);
		if (memory == null)
			return;
		Stream stream = toolkit.createStream((byte) 124, memory);
		boolean little = Stream.a();
		for (int dx = 0; dx < 2 * s; dx++)
			for (int dz = 0; dz < 2 * s; dz++) {
				int tileX = px - s + dx;
				int tileZ = pz - s + dz;
				if (!tiles[dx][dz] || tileX < 0 || tileX >= width || tileZ < 0 || tileZ >= height)
					continue;
				short[] indices = tileIndices[tileX + tileZ * width];
				if (indices != null)
					for (short index : indices)
						if (little)
							stream.f(index & 0xffff);
						else
							stream.b(index & 0xffff);
			}
		stream.c();
		if (!indexBuffer.flush(true))
			return;
		toolkit.setVertexStream(1, 0, vertexBuffer);
		toolkit.setVertexLayout((byte) 43, vertexLayout);
		toolkit.drawIndexed(0, vertexCount, indexBuffer, count / 3, -1, PrimitiveType.TRIANGLES, 0);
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
		for (int tileX = Math.max(0, startX); tileX <= endX && tileX < width; tileX++)
			for (int tileZ = Math.max(0, startZ); tileZ <= endZ && tileZ < height; tileZ++) {
				int colour = tileColours[tileX + tileZ * width];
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
