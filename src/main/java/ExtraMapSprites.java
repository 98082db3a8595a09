/** Extra sprite ids of the map read by MapDataLoader. */
final class ExtraMapSprites {
	static int[] extraSpriteIds;
}
