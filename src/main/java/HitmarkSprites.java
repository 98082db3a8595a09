/** Hitmark sprites by hitmark type. */
final class HitmarkSprites {
	static Sprite[] sprites;
}
