/**
 * A pending change of the location at (x, y, z): after delay ticks the location locId/locInfo
 * with rotation is spawned; it becomes nextLocId/nextLocInfo/nextRotation when ticksLeft ends.
 */
final class EffectNode extends LinkedNode {
	int ticksLeft;
	int delay;
	int x;
	int y;
	int z;
	int locId;
	int locInfo;
	int rotation;
	int effectFlags;
	int nextLocId;
	int nextLocInfo;
	int nextRotation;
}
