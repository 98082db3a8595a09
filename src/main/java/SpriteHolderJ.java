final class SpriteHolderJ {
	/** Sprite group id in index 8. */
	static int spriteFileId;
}
