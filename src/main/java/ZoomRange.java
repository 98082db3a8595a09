/** Zoom at the far end of the zoom slider (BitMath.zoomStart is the near end). */
final class ZoomRange {
	static int zoomEnd;
}
