final class DefaultSprites {
	// Empty, filled and alternate filled (index 2) health bar. Not loaded: no group of CacheBaseSub1.loadResourceTables is tied to it in the tree.
	static Sprite[] healthBar;
}
