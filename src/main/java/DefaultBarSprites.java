final class DefaultBarSprites {
	// Timer bar: empty, filled, reversed empty, reversed filled. Not loaded: no group of CacheBaseSub1.loadResourceTables is tied to it in the tree.
	static Sprite[] timerBar;
}
