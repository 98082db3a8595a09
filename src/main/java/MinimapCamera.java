final class MinimapCamera {
	static int angle;
}
