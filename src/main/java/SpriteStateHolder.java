final class SpriteStateHolder {
	/** The b12_full font (GpuSprite.loadSpriteSets). */
	static TextRenderer spriteSetStateC;
}
