final class SpriteHolderG {
	static Sprite[] sprites;
}
