/**
 * The repeating left side piece of the menu frame.
 */
final class VerticalSprites {
	static Sprite tileVertical;
}
