/**
 * Plain holder of parallel arrays and counts for model faces, textures, and ground tile vertices
 * and triangles; other code fills and reads it.
 */
final class ModelBuffers {
	int[] alphas;
	short faceCount;
	short[] texturesA;
	short textureCount;
	short[] texturesB;
	short[] texturesC;
	short[] texturesD;
	short[] texturesE;
	short[] faceIndices;
	int[] colors;

	// Non-flat ground tile geometry, filled by AbstractGround.drawStrip.
	short vertexCount;
	short[] vertexX;
	short[] vertexHeight;
	short[] vertexY;
	int[] vertexColours;
	short[] vertexLevels;
	short triangleCount;
	int[] triangleSecondaryColours;
	short[] triangleTextures;
	short[] triangleTextureUVs;

	public ModelBuffers() {}
}
