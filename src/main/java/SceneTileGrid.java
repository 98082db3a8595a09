/**
 * Holds shared static scene state and resolves an overlay's id. An overrideId other than -1 is
 * returned first. Otherwise, when colorHigh is not -1, the tile found by colorHigh on hardware
 * targets or by colorLow on other targets supplies its id unless it is hidden. In all remaining
 * cases overlayId is returned.
 */
final class SceneTileGrid {

	static int unusedCounter;
	static SceneTile[][][] tiles;
	static int resolveCount;
	static int spareCounter;
	static OpcodeCache opcodeCache;

	static final int resolveTransformedId(boolean recurse, DisplayTarget target, OverlayDefinition position) {
		resolveCount++;
		// no override set (-1)
		if (~position.overrideId == 0) {
			if (position.colorHigh != -1) {
				TerrainTile tile = target.owner.getTile(-96, !target.isHardware() ? position.colorLow : position.colorHigh);
				if (!tile.hidden) {
					return tile.id;
				}
			}
			if (recurse) {
				resolveTransformedId(false, target, position);
			}
			return position.overlayId;
		}
		return position.overrideId;
	}

	public static void reset(int i) {
		int unused = -89 % ((i - 67) / 55);
		opcodeCache = null;
		tiles = null;
	}
}
