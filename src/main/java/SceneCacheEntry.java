/** A cached scene slot (CameraState.sceneCache). */
final class SceneCacheEntry extends LinkedNode {
	int sceneId;
}
