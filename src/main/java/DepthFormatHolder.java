/**
 * An angle (0..16383 units a turn) that eases toward a target: its speed grows by the
 * acceleration each step up to the maximum and it stops on the target. Actors keep their heading
 * and model tilt in these.
 */
final class DepthFormatHolder {
	static int state;
	static int mode;
	// Item ids found by the last search (HuffmanCoder).
	static short[] searchResults;
	static long lastFrameTime;
	int current;
	private int speed;

	/**
	 * One step toward target; true while the value is still moving.
	 */
	final boolean approach(int maxSpeed, int acceleration, int target, int check) {
		// The distance is a plain difference and does not wrap around the turn.
		int distance = target - current;
		if (distance == 0) {
			speed = 0;
			return false;
		}
		speed = Math.min(speed + acceleration, maxSpeed);
		// A speed of zero or less, e.g. from a negative acceleration, is lifted to 1, so the value
		// always moves.
		if (speed <= 0) {
			speed = 1;
		}
		// Snaps onto the target instead of overshooting; e.g. current 0, target 10 and speed 12
		// land on 10.
		if (Math.abs(distance) <= speed) {
			current = target;
			speed = 0;
		} else {
			current += distance > 0 ? speed : -speed;
		}
		return true;
	}

	final void set(byte check, int value) {
		current = value;
		speed = 0;
	}

	// The value as an angle, 0..16383.
	final int getAngle(int check) {
		// e.g. 16384 gives 0, and -1 gives 16383.
		return current & 0x3fff;
	}

	// Brings the value back into 0..16383.
	final void normalize(int check) {
		current &= 0x3fff;
	}

	// Loading stage: the particle archive (index 27), whose group 1 ObjectDefinitionLoader2 reads
	// the effector definitions from (mode, 1, is read by nothing).
	static final void initDepth(OpcodeCache cache, int mode) {
		ClientResources.definitionArchive = cache;
	}

	// Time of the last frame drawn in the frame camera modes.
	static final void updateFrame(byte check, long time) {
		lastFrameTime = time;
	}
}
