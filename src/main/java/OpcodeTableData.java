final class OpcodeTableData {
	/** Metrics of the p12_full font (GpuSprite.loadSpriteSets). */
	static CameraMap spriteSetDataB;
}
