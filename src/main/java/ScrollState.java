final class ScrollState {
	static int phaseOffset;
}
