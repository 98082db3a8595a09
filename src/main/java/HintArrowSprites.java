/** Hint arrow sprites by HintIcon.arrowType (over actors: Npc.drawOverheads; over tiles: ResourceReference.drawHintIcons). */
final class HintArrowSprites {
	static Sprite[] sprites;
}
