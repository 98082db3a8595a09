final class SceneCamera {
	/** Each game tick: a camera path (mode 3) that has run to its end hands the camera back to the player camera (mode 1). */
	static void resetSceneCamera(byte guard) {
		// Only mode 3 is handed back. pathComplete stays set while the camera is in any other
		// mode.
		if (CameraState.frameCounter == 3 && RenderUtils.pathComplete) {
			CameraState.frameCounter = 1;
			RenderUtils.pathComplete = false;
		}
	}
}
