/**
 * One shared int for the camera pitch, zero until assigned.
 */
final class InputStreamAdapter {
	static int cameraPitch;
}
