final class SpriteHolderE {
	/** Sprite group id in index 8. */
	static int spriteFileId;
}
