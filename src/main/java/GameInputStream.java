/** Pitch of the cinematic camera, 0..16383 (CachedModel2 camera moves). */
final class GameInputStream {
	static int cameraPitch;
}
