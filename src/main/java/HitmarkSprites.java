final class HitmarkSprites {
	static Sprite[] sprites;
}
