/**
 * The left and right end pieces of the menu title bar (the right one is the left one flipped).
 */
final class CapSprites {
	static Sprite startSprite;
	static Sprite endSprite;
}
