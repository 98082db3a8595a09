/** The camera's z (world units, 512 a tile; CameraXState.cameraX its x, LocationData.cameraY its height). */
final class CameraZState {
	static int cameraZ;
}
