final class SpriteHolderH {
	static Sprite[] sprites;
}
