/**
 * Ground of the hardware toolkits: the scene ground plus, per tile, the vertex indices of the
 * ground faces on it (what light meshes and shadow meshes are built from). Its size is kept
 * under the names the mesh builders use: tileSize/tilesX = size, tileShift/tileSizeShift/
 * lodShift = sizeShift, widthTiles/rowStride = width, lengthTiles/length/tilesY = height.
 */
abstract class GroundSurface extends SceneRenderer {
	/** The toolkit the ground is drawn with. */
	AcceleratedToolkit toolkit;
	/** Texture wrap flags of the ground's material meshes (7: wrap u, 8: wrap v). */
	int flags;
	/** Layout of the ground's vertex streams: positions (stream 0), a material batch's colours (1). */
	MapIndexes vertexLayout;
	final int tileSize;
	final int rowStride;
	final int tileShift;
	final int tileSizeShift;
	final int lodShift;
	final int widthTiles;
	final int tilesX;
	final int lengthTiles;
	final int length;
	final int tilesY;
	/** Vertex indices of the faces on each tile, three a face, -1 for a vertex not present. */
	int[][][] faceIndices;
	/** Offsets within the tile of each vertex the tile's faces use. */
	int[][][] vertexOffsetsX;
	int[][][] vertexOffsetsZ;
	/** Index list of each tile (tile x + y * width), null for a tile without faces. */
	short[][] tileIndices;

	GroundSurface(int width, int height, int tileSize) {
		super(width, height, tileSize);
		// size and sizeShift are filled in by the superclass constructor, so these aliases always
		// equal them.
		this.tileSize = this.tilesX = size;
		this.tileShift = this.tileSizeShift = this.lodShift = sizeShift;
		this.widthTiles = this.rowStride = width;
		this.lengthTiles = this.length = this.tilesY = height;
		// These three are indexed [x][z], unlike tileIndices, which is flat at x + z * width.
		this.faceIndices = new int[width][height][];
		this.vertexOffsetsX = new int[width][height][];
		this.vertexOffsetsZ = new int[width][height][];
		// Entries stay null until a tile's faces are set.
		this.tileIndices = new short[width * height][];
	}

	/** Height of a tile corner. */
	final int JA(int x, int z) {
		return getTileLevel(x, z);
	}
}
