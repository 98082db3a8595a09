/** The camera's z (world units, 512 a tile; CameraXState.cameraX its x, LocationData.pendingCount its height). */
final class SessionTimer {
	static int idleTimeout;
}
