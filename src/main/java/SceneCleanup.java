final class SceneCleanup {
	/** Drops what the last session placed in the scene: the tile sprites and the location changes. */
	static void clear(byte guard) {
		SceneSpriteNode.nodes.clear(-1);
		LocationRegistry.objects.clear(0);
	}
}
