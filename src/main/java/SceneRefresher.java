/** Asks for the scene around the scene origin to be rebuilt when it is no longer valid. */
final class SceneRefresher {
	static final void refreshScene(byte unused) {
		RegionLoader.refresh(0);
		SceneFlags.sceneValid = true;
	}
}
