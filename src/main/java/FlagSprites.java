/** The destination flag sprites (plain and flipped). */
final class FlagSprites {
	static Sprite[] flagSprites;
}
