final class MinimapEdgeSprites {
	/** The arrows drawn at the minimap edge for off-map icons. Not loaded: no group of CacheBaseSub1.loadResourceTables is tied to it in the tree. */
	static Sprite[] arrows;
}
