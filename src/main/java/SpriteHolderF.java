final class SpriteHolderF {
	static Sprite[] sprites;
}
