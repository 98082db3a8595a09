/** A spawn record read from a stream (NamedQueueEntry.decodeSpawn): two type values, position, size and an int tag. */
class SpawnRecord {
	final CursorRegistry model;
	final CursorRegistry animation;
	final int sceneX;
	final int sceneY;
	final int sizeX;
	final int sizeY;
	final int level;

	/**
	 * Every field is final; the two CursorRegistry values are kept by reference.
	 */
	SpawnRecord(CursorRegistry model, CursorRegistry animation, int sceneX, int sceneY, int sizeX, int sizeY, int level) {
		this.model = model;
		this.animation = animation;
		this.sceneX = sceneX;
		this.sceneY = sceneY;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.level = level;
	}
}
