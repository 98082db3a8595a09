/**
 * What is kept of a player who left the local view: packed position (plane << 28, region x << 14,
 * region y), name id, tier and the hidden flag, restored when the player comes back.
 */
final class PlayerSlot {
	/**
	 * For plane 1, x 50 and y 60: (1 << 28) + (50 << 14) + 60 = 269254716.
	 */
	int locationHash;
	int slotType;
	int slotTier;
	boolean hidden;

	/**
	 * GpuSprite.loadSpriteSets: the metrics of font file id, read from the font metrics index as
	 * GlBufferObject.loadEntries does (the toolkit builds the glyphs, in SpriteSetFactory).
	 */
	static final CameraMap createSpriteSetData(DisplayTarget toolkit, int id, boolean flag) {
		return ModelLoader.load(id, ProcessState.fileStore, (byte) 46);
	}
}
