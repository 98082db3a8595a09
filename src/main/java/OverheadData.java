final class OverheadData {
	// Custom timer bar sprite sets by sprite id.
	static KeyedCache timerSpriteCache = new KeyedCache(4);
	// Source entity of each link drawn this frame: player index, or 2048 + npc index.
	static int[] linkSources = new int[1000];
}
