/**
 * A queued mouse event. Types: 0/1/2 press left/middle/right, 3/4/5 release, 6 wheel, -1 move.
 * Positions are in renderer coordinates, time in synced-clock milliseconds.
 */
class MouseEventNode extends ActionEntity {
	int x;
	int y;
	int type;
	long time;

	final long getTime(int unused) {
		return time;
	}

	final int getX(byte unused) {
		return x;
	}

	final int getY(int unused) {
		return y;
	}

	/**
	 * Returns the whole event type, so wheel (6) and move (-1) come back too.
	 */
	final int getButton(byte unused) {
		return type;
	}
}
