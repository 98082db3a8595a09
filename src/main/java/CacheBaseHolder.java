final class CacheBaseHolder {
	// camera position (world units) on the second horizontal axis
	static int originY;
}
