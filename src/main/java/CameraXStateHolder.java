final class CameraXStateHolder {
	/** Entry count of index 32, read by loading stage 4. */
	static int pendingCount;
}
