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
		// Looked up by effectorId alone; vertexIndex plays no part.
		return ObjectDefinitionLoader2.loadDefinition((byte) -110, effectorId);
	}

	/**
	 * Fills the quad (x1,y1) (x2,y2) (x3,y3) (x4,y4) into GameApplet.pixelRows, one span per row
	 * between the leftmost and rightmost edge crossing; every corner must lie inside the clip.
	 */
	static final void drawUnclipped(int y4, int x4, int x2, int x1, byte check, int y3, int y1, int x3, int y2, int colour) {
		int[] xs = { x1, x2, x3, x4 };
		int[] ys = { y1, y2, y3, y4 };
		// top and bottom cover all four corners, so every row the quad touches is filled.
		int top = Math.min(Math.min(y1, y2), Math.min(y3, y4));
		int bottom = Math.max(Math.max(y1, y2), Math.max(y3, y4));
		// Integer.MIN_VALUE and MAX_VALUE as horizontal limits leave spans unclipped, which is why
		// every corner must lie inside the clip.
		ClippedRenderer.fillRows(xs, ys, top, bottom, Integer.MIN_VALUE, Integer.MAX_VALUE, colour);
	}
}
