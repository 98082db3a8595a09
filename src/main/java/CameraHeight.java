/** Height of the cinematic camera above the ground (CachedModel2 camera moves). */
final class CameraHeight {
	/**
	 * 0, the ground itself, until a camera move sets it.
	 */
	static int heightOffset;
}
