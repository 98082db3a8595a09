/** A spawn record followed by two ints and an unsigned short in the stream (TextRenderer.readEntry). */
final class SceneEntityExt extends SpawnRecord {
	final int firstValue;
	final int secondValue;
	final int shortValue;

	SceneEntityExt(CursorRegistry model, CursorRegistry animation, int sceneX, int sceneY, int level, int sizeX, int sizeY, int firstValue, int secondValue, int shortValue) {
		// SpawnRecord takes the sizes before the level, which is a different order from this
		// constructor's parameters.
		super(model, animation, sceneX, sceneY, sizeX, sizeY, level);
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.shortValue = shortValue;
	}
}
