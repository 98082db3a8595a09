/** The scene effects drawn this frame. */
final class SceneRegistry {
	static final java.util.ArrayList<SceneEffect> active = new java.util.ArrayList<SceneEffect>();

	static final void addToScene(SceneEffect effect, boolean unused) {
		active.add(effect);
	}
}
