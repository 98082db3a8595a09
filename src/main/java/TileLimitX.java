final class TileLimitX {
	// the end (exclusive) of the frame's tile walk on the x axis: the camera tile + the view radius, within the scene
	static int limit;
}
