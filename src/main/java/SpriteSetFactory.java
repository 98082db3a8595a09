/** Builds a toolkit font: font file id's metrics and glyph sprites, as GlBufferObject.loadEntries does. */
final class SpriteSetFactory {
	static final TextRenderer createSpriteSet(boolean flag, DisplayTarget toolkit, int id, byte guard) {
		// Metrics and sprites come from two different stores under the same id; guard is ignored.
		CameraMap metrics = ModelLoader.load(id, ProcessState.fileStore, (byte) 46);
		return toolkit.createScene(metrics, IndexedSprite.loadSprites(ConfigKeyTableG.fileStore, id), flag);
	}
}
