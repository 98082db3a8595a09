final class OrbitCamera {
	/** Camera mode 2 (looking at a tile): aims the camera at its target again each tick, as the ground or the camera may have moved. */
	static void update(byte guard) {
		CachedModel2.updateCameraAngles(CameraZoom.zoom, CameraRotation.rotation, CameraTile.tileY, StatusIndex.pitch, CameraHeight.heightOffset, 0);
	}
}
