final class CollisionHelper {
	/** The collision flags of a tile (NoiseRenderer.heightClipDatas), 0 when there is no map. */
	static final int getTileCollision(int check, int plane, int x, int y) {
		if (NoiseRenderer.heightClipDatas == null || NoiseRenderer.heightClipDatas[plane] == null) {
			return 0;
		}
		HeightClipData data = NoiseRenderer.heightClipDatas[plane];
		// x and y are absolute. They must fall inside this plane's area, or the index throws.
		return data.clips[x - data.baseX][y - data.baseY];
	}
}
