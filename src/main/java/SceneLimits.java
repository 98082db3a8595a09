import java.awt.Rectangle;

/** Scene plane counts, the redraw of interface areas and the per-frame scene hooks. */
final class SceneLimits {
	static int planeCount = 4;
	static int levelCount = 4;
	static int planeEnd = 4;
	/** Chat view refresh value passed on to ViewUpdater. */
	static int limit;
	/** Size is not known from the code: variable-length (short) frame. */
	static IncomingPacket incomingOpcode = new IncomingPacket(69, -2);
	static OpcodeCache spriteArchive, modelArchive, interfaceArchive, fontArchive;
	static long lastSceneUpdate;
	static int appliedSceneId = -1;

	static void init(byte guard, OpcodeCache sprites, OpcodeCache models, OpcodeCache interfaces, OpcodeCache fonts) {
		spriteArchive = sprites;
		modelArchive = models;
		interfaceArchive = interfaces;
		fontArchive = fonts;
	}

	/** Marks every interface rectangle drawn this frame that overlaps (x, y, width, height) for redraw. */
	static void markDirty(int height, int y, int x, int width, int guard) {
		// A Rectangle with a width or height of 0 or less intersects nothing, so an empty area
		// marks no rectangle.
		Rectangle area = new Rectangle(x, y, width, height);
		// Only the first ClientState.zeroLevel rectangles are checked, and null slots are skipped.
		for (int i = 0; i < ClientState.zeroLevel; i++) {
			Rectangle r = EntityLabelCache.rectangles[i];
			// This only sets flags. Clearing them is left to the redraw.
			if (r != null && r.intersects(area))
				RedrawTracker.dirtyFlags[i] = true;
		}
	}

	/** Time of the last scene update in frame mode 4. */
	static void updateScene(int guard, long time) {
		lastSceneUpdate = time;
	}

	/** The scene id applied after the frame's scene draw (-1 none). */
	static void applyScene(int guard, int sceneId) {
		appliedSceneId = sceneId;
	}
}
