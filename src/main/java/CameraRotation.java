/** Tile x of the cinematic camera position (CachedModel2 camera moves). */
final class CameraRotation {
	static int rotation;
}
