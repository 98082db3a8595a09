final class TileLimitY {
	// the end (exclusive) of the frame's tile walk on the y axis (TileMinX.start is its start)
	static int limit;
}
