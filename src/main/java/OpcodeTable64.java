/** Incoming packet 74 (its place in CacheBaseSub3's table), and the refresh after a scene origin shift. */
final class OpcodeTable64 {
	static IncomingPacket incomingOpcode = new IncomingPacket(74, -2);

	/** The scene origin moved (SceneModule.shiftSceneOrigin): the minimap is built again for the new origin. */
	static void refresh(int guard) {
		MinimapRefreshController.requestRebuild("scene origin shift");
	}
}
