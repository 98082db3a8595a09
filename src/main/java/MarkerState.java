/**
 * Two static ints, a marker kind and a flag y, both starting at 0.
 */
final class MarkerState {
	static int markerKind;
	static int flagY;
}
