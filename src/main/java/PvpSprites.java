/** Player pk icons by Player.pkIcon. Not loaded: no group of CacheBaseSub1.loadResourceTables is tied to it in the tree. */
final class PvpSprites {
	static Sprite[] icons;
}
