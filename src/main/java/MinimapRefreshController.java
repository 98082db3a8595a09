/**
 * Collects requests to rebuild the minimap (resize, renderer switch, world map close) and applies
 * them on the next minimap update by forgetting the plane it was built for.
 */
final class MinimapRefreshController {
	private static boolean rebuildPending;
	private static boolean hardRebuildPending;
	static String lastReason;

	/**
	 * A later request overwrites lastReason, so only the latest reason is kept.
	 */
	static void requestRebuild(String reason) {
		rebuildPending = true;
		lastReason = reason;
	}

	/** A rebuild that also drops the built minimap images (the toolkit changed). */
	static void requestHardRebuild(String reason) {
		hardRebuildPending = true;
		requestRebuild(reason);
	}

	static void applyPendingRebuild(String reason) {
		if (!rebuildPending)
			return;
		// The hard flag is read only here, and only while a normal rebuild is pending.
		if (hardRebuildPending)
			RegionRenderer.chunkSprites = null;
		rebuildPending = false;
		hardRebuildPending = false;
		// -1 matches no plane, so the next minimap update rebuilds.
		MinimapState.lastPlane = -1;
	}

	/** Loading refreshes keep the minimap; every other refresh reason rebuilds it. */
	static boolean shouldRequestRebuildForRefreshReason(String reason) {
		// A null reason rebuilds. "loading map" keeps the minimap, while "resize" rebuilds it.
		return reason == null || !reason.startsWith("loading");
	}
}
