/** Flag test of InactivePipeline.checkCombinedFlags: true when flags share a bit with value. */
final class TileStateCheck {
	static final boolean checkState(byte guard, int flags, int value) {
		return (flags & value) != 0;
	}
}
