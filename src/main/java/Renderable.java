/**
 * An element of the loading screen, built by SceneObjectFactory from its source: ready once its
 * data is loaded, prepared (sprites built), then drawn each frame.
 */
interface Renderable {
	boolean isReady(int guard);

	void prepare(byte guard);

	void draw(boolean visible, byte guard);
}
