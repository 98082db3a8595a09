/**
 * A scene entity covering a square of tiles around (centerX, centerY) (fine units, 512 per
 * tile): getSpan gives its size in tiles. FrameBuffer.getLargestObjectAt picks among them.
 */
abstract class SceneSprite extends SceneEntity {
	int centerX;
	int centerY;

	SceneSprite(int plane, int worldX, int worldY, int worldZ, int minX, int maxX, int minY, int maxY, boolean mergeNormals, byte guard) {
		super(plane, worldX, worldY, worldZ, minX, maxX, minY, maxY, mergeNormals, guard);
		// The centre follows the ground axes worldX and worldZ. worldY is the height and is not
		// used here.
		centerX = worldX;
		centerY = worldZ;
	}

	abstract int getSpan(int guard);
}
