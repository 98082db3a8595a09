final class ChunkTemplates {
	// [plane][chunkX][chunkY]: packed source chunk of an instanced region, -1 for none
	static int[][][] templates;
}
