/** Brings the drawn plane in line with the local player's plane. */
final class TickHolder {
	/** The player changed plane without a scene rebuild: the new plane is taken over and the minimap built for it. */
	static void sync(byte guard) {
		ViewportState.lastZ = LogicalViewport.clientZ;
		MinimapRefreshController.requestRebuild("plane change");
	}
}
