/** Client-wide values: the animation (sequence) loader, the memory class and varp change log. */
final class ClientConstants {
	/** The sequence loader (animations, frame sets). */
	static SequenceLoader soundConfig;
	/** Maximum heap in MB: below 96 only the minimal graphics settings are offered. */
	static int maxHeapMb = (int) (Runtime.getRuntime().maxMemory() >> 20);
	/** The last 32 varps changed by the server, written round-robin. */
	static int[] changedVarps = new int[32];

	/** Forgets the map region tables so the next region load builds them afresh. */
	static void initMapLoader(boolean keep) {
		// With keep true the tables are left as they are.
		if (keep)
			return;
		// All ten tables are cleared together so the next region load rebuilds every one of them.
		RegionData.mapIds = null;
		MapData.mapData = null;
		ResourceTypeE.landscapeIds = null;
		RegionXteaHolder.regionXteas = null;
		AudioHandler.umIds = null;
		TerrainDataHolder.landscapeData = null;
		ObjectDataHolder.objectData = null;
		UnderlayLandscapeIds.ulIds = null;
		ExtraDataHolder.extraData = null;
		RegionNIds.nIds = null;
	}
}
