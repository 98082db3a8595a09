final class SpriteHolderC {
	static Sprite[] sprites;
}
