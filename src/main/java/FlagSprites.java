/** The destination flag sprites (plain and flipped). Not loaded: no group of CacheBaseSub1.loadResourceTables is tied to it in the tree. */
final class FlagSprites {
	static Sprite[] flagSprites;
}
