final class SpriteHolderD {
	static Sprite[] sprites;
}
