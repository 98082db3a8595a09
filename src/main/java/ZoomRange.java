/** Zoom at the far end of the zoom slider (BitMath.zoomStart is the near end). */
final class ZoomRange {
	// no script sets the zoom slider yet: 256 at both ends (a view scale of width * 256 / 334)
	static int zoomEnd = 256;
}
