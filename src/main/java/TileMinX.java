/**
 * A particle emitter attached to a model face (definitionId, uid, faceIndex). The statics are
 * shared holders: text justification advance, clip values, and native library loading.
 */
final class TileMinX {
	/** Extra advance per space (1/256 px) while justifying text. */
	static int spaceAdvance;
	// the start of the frame's tile walk on the y axis (TileBoundsX.unusedCallCount on the x axis)
	static int start;
	int definitionId;
	int uid;
	int faceIndex;

	TileMinX(int definitionId, int uid, int faceIndex) {
		this.definitionId = definitionId;
		this.uid = uid;
		this.faceIndex = faceIndex;
	}

	/** Loads a native library; false when it is not available here. */
	static final boolean loadLibrary(String name, int guard) {
		try {
			System.loadLibrary(name);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
