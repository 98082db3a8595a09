/** Tile x of the cinematic camera position plus 1000 (CachedModel2 camera moves). */
final class CameraRotation {
	static int rotation;
}
