final class HintArrowSprites {
	static Sprite[] sprites;
}
