/**
 * One tile of one level of the scene: the objects standing on it and the flags of the tile walk.
 */
final class SceneTile {
	static int searchResultCount;

	byte level;
	// the level whose ground the tile is drawn with; one higher under a bridge
	byte plane;
	short tileX;
	short tileY;
	// the tile of the level below that is drawn with this one (a bridge)
	SceneTile linked;
	TileRenderTarget wallObject;
	TileRenderTarget wallObjectAlt;
	WallDecoration wallDecor;
	WallDecoration wallDecorAlt;
	AnchoredTarget floorDecor;
	AnchoredTarget groundDecor;
	ViewState viewStates;
	TileAttachment attachment;
	PlayerSlotStore slotStore;
	ClientSceneFlags sceneFlags;
	byte sceneFlagsByte;
	byte wallFlags;
	boolean visible;
	boolean needsRecheck;
	boolean dirty;
	int slotMask;
	int pendingMask;
	int pendingValue;
	byte pendingInverse;

	SceneTile(int level, int x, int y) {
		// level and plane start out equal.
		this.level = this.plane = (byte) level;
		tileX = (short) x;
		tileY = (short) y;
	}
}
