/**
 * A sprite element of the loading screen (RenderSource of WidgetPanel): sprite group levelId
 * of the archive, placed by its alignments plus offsets. Also holds the model lighting level.
 */
class LightLevel implements RenderSource {
	/** Ambient light models are built with (EquipmentModelSet). */
	static int ambientLight = 64;
	static int[][] lightMaps;
	static Object[] chatStateArray;
	int levelId;
	int offsetX;
	int offsetY;
	CursorRegistry xScaler = CursorRegistry.leftAlign;
	CursorRegistry yScaler = CursorRegistry.leftAlign;

	/**
	 * The no-argument form leaves levelId and both offsets 0, and keeps left alignment.
	 */
	LightLevel() {
	}

	LightLevel(int levelId, CursorRegistry xScaler, CursorRegistry yScaler, int offsetX, int offsetY) {
		this.levelId = levelId;
		this.xScaler = xScaler;
		this.yScaler = yScaler;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public MenuActionUtils getType(byte guard) {
		return LightRenderTypes.lightLevelType;
	}
}
