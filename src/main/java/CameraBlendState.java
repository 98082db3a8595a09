/**
 * An effector attached to a model vertex: the effector type id, the vertex, the attachment's view
 * transform and the position it was last placed at (written by Model.updateAttachments).
 */
final class CameraBlendState {
	static int progress;
	static CameraBlendState cachedInstance;
	int effectorId;
	int vertexIndex;
	// Shares its position with this state when set.
	CameraBlendState linked;
	RenderSurface transform;
	int worldX;
	int worldY;
	int worldZ;
	int x;
	int y;
	int rotation;

	CameraBlendState(int effectorId, int vertexIndex) {
		this.effectorId = effectorId;
		this.vertexIndex = vertexIndex;
	}

	final AnimationDefinition getAnimation(int check) {
		return ObjectDefinitionLoader2.loadDefinition((byte) -110, effectorId);
	}

	/**
	 * Fills the quad (x1,y1) (x2,y2) (x3,y3) (x4,y4) into GameApplet.pixelRows, one span per row
	 * between the leftmost and rightmost edge crossing; every corner must lie inside the clip.
	 */
	static final void drawUnclipped(int y4, int x4, int x2, int x1, byte check, int y3, int y1, int x3, int y2, int colour) {
		int[] xs = { x1, x2, x3, x4 };
		int[] ys = { y1, y2, y3, y4 };
		int top = Math.min(Math.min(y1, y2), Math.min(y3, y4));
		int bottom = Math.max(Math.max(y1, y2), Math.max(y3, y4));
		for (int row = top; row <= bottom; row++) {
			int left = Integer.MAX_VALUE;
			int right = Integer.MIN_VALUE;
			for (int edge = 0; edge < 4; edge++) {
				int ax = xs[edge], ay = ys[edge], bx = xs[(edge + 1) & 3], by = ys[(edge + 1) & 3];
				if (row < Math.min(ay, by) || row > Math.max(ay, by)) {
					continue;
				}
				int crossing = ay == by ? Math.min(ax, bx) : ax + (bx - ax) * (row - ay) / (by - ay);
				int crossingEnd = ay == by ? Math.max(ax, bx) : crossing;
				left = Math.min(left, crossing);
				right = Math.max(right, crossingEnd);
			}
			int[] pixels = GameApplet.pixelRows[row];
			for (int column = left; column <= right; column++) {
				pixels[column] = colour;
			}
		}
	}
}
