/** Hint arrow sprites by HintIcon.arrowType (over actors: Npc.drawOverheads; over tiles: ResourceReference.drawHintIcons). Not loaded: no group of CacheBaseSub1.loadResourceTables is tied to it in the tree. */
final class HintArrowSprites {
	static Sprite[] sprites;
}
