final class SceneCoords {
	// centre of the loaded map, in 8-tile chunks (KeyStream.sceneY holds the other axis)
	static int sceneX;
}
