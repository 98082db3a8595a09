/**
 * Per-model particle scene of one frame: the particles to draw with the model and the screen rows
 * they cover. The statics are client-wide scene flags.
 */
final class ClientSceneFlags {
	static int flagValue;
	static int minDistance;
	static boolean sceneRedrawRequested;
	static boolean flagPending;
	/** Live particles, drawn by the toolkit's setSceneState (ModelParticle nodes). */
	NodeList particles = new NodeList();
	int minY;
	int maxY;
	boolean active;
	boolean prepared;
}
