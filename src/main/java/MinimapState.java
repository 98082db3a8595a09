/** Minimap state: the plane the image was built for (-1 none) and the minimap image. */
final class MinimapState {
	/**
	 * -1 matches no plane, so the first update builds the image.
	 */
	static int lastPlane = -1;
	static Sprite compass;
}
