/** Tile z of the camera in the scene; the visible tile grid is centred on it. */
final class ViewOrigin {
	static int tileZ;
}
