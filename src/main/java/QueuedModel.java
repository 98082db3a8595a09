/**
 * What a scene object's createModel hands back: its lights, and where the object was queued from.
 */
final class QueuedModel {
	LightingState[] entries;
	/**
	 * Player.createModel never returns one, so callers must accept null.
	 */
	RenderTarget source;
	// level, tile x and tile y of the queued object
	int edgeCount;
	int regionIndex;
	int vertexCount;
}
