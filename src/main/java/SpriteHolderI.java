final class SpriteHolderI {
	static Sprite[] sprites;
}
