/**
 * The texture source: material definitions and their pixels as int and float data.
 */
interface MeshSource {

	int[] createIndexBuffer(boolean b, int lods, float scale, int tileX, int tileY, boolean flip);
	
	boolean isInBounds(int x, int y);
	
	int[] createVertexData(boolean alpha, float scale, int offsetX, int offsetY, int xSize, int ySize);

	TerrainTile getTile(int x, int y);

	float[] createFloatData(int x, int y, int width, int length, boolean water, float tileSize);

}
