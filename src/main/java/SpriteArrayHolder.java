/**
 * Holds a shared sprite array that clearSprites nulls, and an index default of -1.
 */
final class SpriteArrayHolder {
	static int noIndex;
	static Sprite[] sprites;

	public static void clearSprites(int i) {
		sprites = null;
		if (i != -1)
			sprites = null;
	}

	static {
		noIndex = -1;
	}
}
