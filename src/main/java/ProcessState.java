/**
 * The primary archive set by AnimationDefinition.setStreams (the font metrics), and the count of scene tiles visible
 * this frame (Texture.updateVisibility counts them, the tile walk takes hidden ones off).
 */
final class ProcessState {
	static OpcodeCache fileStore;
	/**
	 * Meaningful only after both the count and the tile walk have run this frame.
	 */
	static int visibleTileCount;
}
