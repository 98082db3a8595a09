/**
 * The bottom-left corner of the menu frame and its flipped bottom-right twin.
 */
final class CornerSprites {
	static Sprite cornerSprite;
	/**
	 * The mirrored twin of cornerSprite, used for the bottom-right corner.
	 */
	static Sprite cornerSprite2;
}
