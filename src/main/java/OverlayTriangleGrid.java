/**
 * One overlay tile stored as triangles: per-vertex position and light, and per-triangle vertex
 * indices, colours, textures and texture coordinates. triangleCount counts the triangles kept.
 */
final class OverlayTriangleGrid {
	short vertexCount;
	short[] vertexX;
	short[] vertexHeight;
	short[] vertexY;
	short[] vertexLight;
	short triangleCount;
	short[] triangleVertexA;
	short[] triangleVertexB;
	short[] triangleVertexC;
	int[] triangleColours;
	int[] triangleSecondaryColours;
	short[] triangleTextures;
	short[] triangleTextureUVs;
}
