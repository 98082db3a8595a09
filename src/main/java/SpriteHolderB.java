final class SpriteHolderB {
	/** Sprite group id in index 8. */
	static int spriteFileId;
}
