final class MinimapRotation {
	static int offset;
}
