/** Sprite ids of the map read by MapDataLoader. */
final class MapSpriteTable {
	static int[] mapSpriteIds;
}
