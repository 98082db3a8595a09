/**
 * spriteSetDataA is null until loadSpriteSets reads the font metrics.
 */
final class CacheBaseState {
	/** Metrics of the p11_full font (GpuSprite.loadSpriteSets). */
	static CameraMap spriteSetDataA;
}
