/**
 * Anything placed in the scene graph (actors, projectiles): its plane, world position (worldX and
 * worldZ across the ground, worldY the height, 512 units per tile),
 * the tiles it covers and the frame it was last drawn in.
 */
abstract class SceneEntity extends RenderTarget {
	int z;
	int worldX;
	int worldY;
	int worldZ;
	/** Lift of the entity above the ground, taken off the slope height (0 default). */
	int heightOffset;
	short minX;
	short maxX;
	short minY;
	short maxY;
	int lastFrame = -1;
	/** 0 plain, 1 or 2: wall-like edge used by the draw order checks. */
	int edgeType;
	/** Index in the scene's entity list, or -1 when not placed. */
	int sceneIndex = -1;
	int lastMode;
	boolean normalsMerged;
	boolean mergeNormals;
	/** Set by entities whose getLastResult gives a height offset for the tile bounds. */
	boolean hasHeightOffset;

	SceneEntity(int plane, int worldX, int worldY, int worldZ, int minX, int maxX, int minY, int maxY,
			boolean mergeNormals, byte guard) {
		// The plane is stored in the field z.
		z = plane;
		this.worldX = worldX;
		this.worldY = worldY;
		this.worldZ = worldZ;
		// The bounds are narrowed to short, so values outside -32768 to 32767 wrap.
		this.minX = (short) minX;
		this.maxX = (short) maxX;
		this.minY = (short) minY;
		this.maxY = (short) maxY;
		this.mergeNormals = mergeNormals;
	}

	abstract void resetState(int guard);

	abstract void drawTo(RenderTarget target, int offsetX, DisplayTarget toolkit, int offsetY, int guard, int offsetZ,
			boolean flag);

	abstract CircleHitbox createHitbox(byte guard, DisplayTarget toolkit);

	abstract void updateBounds(byte guard);

	abstract boolean checkRegion(int x, int y, int guard, DisplayTarget toolkit);

	abstract boolean isReady(int guard);

	abstract QueuedModel createModel(DisplayTarget toolkit, byte guard);

	abstract void prepare(byte guard, DisplayTarget toolkit);

	/** The value the last region check left for the occlusion test; none by default. */
	int getLastResult(int guard) {
		return 0;
	}

	/** Height of the entity's model above the ground; 0 without a model. */
	int getModelHeight(int guard) {
		return 0;
	}

	/** Height used for overhead elements: the model height unless a subclass knows better. */
	int getDefaultHeight(int guard) {
		// A subclass that overrides only getModelHeight changes this result too.
		return getModelHeight(3891);
	}

	/** Whether this entity's normals still have to be merged with its neighbours. */
	final boolean needsNormalMerge(int guard) {
		// Once markNormalsMerged has run, this stays false, because nothing shown clears
		// normalsMerged.
		return mergeNormals && !normalsMerged;
	}

	final void markNormalsMerged(int guard) {
		normalsMerged = true;
	}

	/** Sprite id of the icon shown over the entity; none by default. */
	int getIconId(boolean guard) {
		return -1;
	}
}
