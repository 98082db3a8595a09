final class SceneCenter {
	// the camera tile on the second axis (Texture2D.friendCheckCode holds the first)
	static int tileY;
}
