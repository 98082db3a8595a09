/*
 * Frame timer on a native nanosecond clock, with the same ticked/target scheme as the other
 * timers. Each elapsedTicks call adds the latest clock delta to tickedTime and returns the
 * milliseconds left until targetTime. advanceTicks moves targetTime on by one interval per tick,
 * catching up at most 10 intervals at once. The constructor throws RuntimeException when the clock
 * reads 0.
 */
import jagex3.jagmisc.jagmisc;

final class NativeNanoTimer extends ConfigKeyTableG {

	private long targetTime;
	private long tickedTime;
	private int sampleCount;
	private long lastNanos;
	private long[] samples;
	private int writeIndex;

	@Override
	final long elapsedTicks(boolean flag) {
		if (!flag) {
			this.writeIndex = 120;
		}
		// Clock deltas are added to tickedTime before it is compared with the target.
		this.tickedTime += this.sampleNativeNanos((byte) 118);
		if (this.targetTime > this.tickedTime) {
			// Nanoseconds left are returned as whole milliseconds.
			return ((this.targetTime + -this.tickedTime)) / 1000000L;
		}
		return 0L;
	}

	@Override
	final int advanceTicks(int check, long loch) {
		if (check != -65536) {
			return -29;
		}
		if (this.targetTime <= this.tickedTime) {
			int ticks = 0;
			do {
				ticks++;
				this.targetTime += loch;
			} while (ticks < 10 && this.targetTime < this.tickedTime);
			if (this.targetTime < this.tickedTime) {
				this.targetTime = this.tickedTime;
			}
			return ticks;
		}
		// The waited gap is credited to lastNanos as well, so the next delta does not count it
		// twice.
		this.lastNanos += this.targetTime + -this.tickedTime;
		this.tickedTime += this.targetTime - this.tickedTime;
		this.targetTime += loch;
		return 1;
	}

	@Override
	final void reset(int check) {
		this.lastNanos = 0L;
		if (check != -19014) {
			this.tickedTime = -128L;
		}
		if (this.tickedTime < this.targetTime) {
			this.tickedTime += -this.tickedTime + this.targetTime;
		}
	}

	private final long sampleNativeNanos(byte check) {
		long currentNanos = jagmisc.nanoTime();
		if (check < 60) {
			return 121L;
		}
		long delta = currentNanos + -this.lastNanos;
		this.lastNanos = currentNanos;
		// Deltas of 5 seconds or more either way are skipped.
		if (delta > -5000000000L && delta < 5000000000L) {
			this.samples[this.writeIndex] = delta;
			if (this.sampleCount < 1) {
				this.sampleCount++;
			}
			this.writeIndex = (1 + this.writeIndex) % 10;
		}
		long sampleSum = 0L;
		for (int sampleNumber = 1; this.sampleCount >= sampleNumber; sampleNumber++) {
			sampleSum += this.samples[(10 + (-sampleNumber + this.writeIndex)) % 10];
		}
		// sampleCount starts at 1, so this never divides by zero.
		return sampleSum / this.sampleCount;
	}

	@Override
	final long currentTime(int check) {
		if (check != 3) {
			this.writeIndex = 122;
		}
		return this.tickedTime;
	}

	NativeNanoTimer() {
		this.samples = new long[10];
		this.lastNanos = 0L;
		this.targetTime = 0L;
		this.sampleCount = 1;
		this.writeIndex = 0;
		// Both times start at the current clock reading, so the first tick is due at once.
		this.targetTime = this.tickedTime = jagmisc.nanoTime();
		if (this.tickedTime == 0L) {
			throw new RuntimeException();
		}
	}
}
