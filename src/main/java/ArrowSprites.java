/** Minimap dot sprites (items, NPCs, players, friends, team, clan...). Not loaded: no group of CacheBaseSub1.loadResourceTables is tied to it in the tree. */
final class ArrowSprites {
	static Sprite[] arrowSprites;
}
