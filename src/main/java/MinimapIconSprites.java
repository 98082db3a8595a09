final class MinimapIconSprites {
	/** The minimap icons (map functions), by icon index. Not loaded: no group of CacheBaseSub1.loadResourceTables is tied to it in the tree. */
	static Sprite[] icons;
}
