final class OpcodeHolder28 {
	/** Sprite group id in index 8. */
	static int spriteFileId;
}
