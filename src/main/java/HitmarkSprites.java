/** Hitmark sprites by hitmark type. Not loaded: no group of CacheBaseSub1.loadResourceTables is tied to it in the tree. */
final class HitmarkSprites {
	static Sprite[] sprites;
}
