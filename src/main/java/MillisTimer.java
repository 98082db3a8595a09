/**
 * Frame timer driven by a millisecond clock scaled to nanoseconds. Each elapsedTicks call adds the
 * average of the last up to 10 clock deltas to tickedTime and reports the time left until
 * targetTime. advanceTicks moves targetTime by one interval per tick, catching up at most 10
 * intervals at once.
 */
final class MillisTimer extends ConfigKeyTableG {

	private long targetTime;
	private long[] samples;
	private long lastMillis;
	private int sampleCount;
	private int writeIndex;
	private long tickedTime;

	@Override
	final long currentTime(int check) {
		if (check != 3) {
			this.elapsedTicks(true);
		}
		return this.tickedTime;
	}

	@Override
	final void reset(int check) {
		if (this.tickedTime < this.targetTime) {
			this.tickedTime += -this.tickedTime + this.targetTime;
		}
		if (check != -19014) {
			this.sampleMillis((byte) 89);
		}
		this.lastMillis = 0L;
	}

	@Override
	final int advanceTicks(int check, long dash) {
		if (check != -65536) {
			this.lastMillis = 112L;
		}
		if (this.tickedTime >= this.targetTime) {
			int ticks = 0;
			do {
				this.targetTime += dash;
			} while (++ticks < 10 && this.targetTime < this.tickedTime);
			if (this.targetTime < this.tickedTime) {
				this.targetTime = this.tickedTime;
			}
			return ticks;
		}
		// When ahead, the gap already waited is credited to tickedTime and to lastMillis, so the
		// next clock delta does not count it twice.
		this.lastMillis += -this.tickedTime + this.targetTime;
		this.tickedTime += -this.tickedTime + this.targetTime;
		this.targetTime += dash;
		return 1;
	}

	private final long sampleMillis(byte check) {
		// Multiplying by 1,000,000 puts the deltas in nanoseconds.
		long currentMillis = SceneGridReset.getSyncedTime(0) * 1000000L;
		long deltaNanos = -this.lastMillis + currentMillis;
		this.lastMillis = currentMillis;
		// Deltas of 5 seconds or more either way are dropped instead of averaged.
		if (deltaNanos > -5000000000L && deltaNanos < 5000000000L) {
			this.samples[this.writeIndex] = deltaNanos;
			if (this.sampleCount < 10) {
				this.sampleCount++;
			}
			this.writeIndex = (1 + this.writeIndex) % 10;
		}
		long sampleSum = 0L;
		int sampleIndex = 1;
		if (check != -126) {
			return 68L;
		}
		for (; sampleIndex <= this.sampleCount; sampleIndex++) {
			// Walks back from writeIndex over the newest sampleCount entries; the +10 keeps the
			// index nonnegative.
			sampleSum += this.samples[(this.writeIndex - sampleIndex + 10) % 10];
		}
		return sampleSum / this.sampleCount;
	}

	@Override
	final long elapsedTicks(boolean flag) {
		if (!flag) {
			return -51L;
		}
		this.tickedTime += this.sampleMillis((byte) -126);
		if (this.tickedTime < this.targetTime) {
			return ((this.targetTime + -this.tickedTime)) / 1000000L;
		}
		return 0L;
	}

	MillisTimer() {
		this.samples = new long[10];
		this.lastMillis = 0L;
		this.targetTime = 0L;
		this.sampleCount = 1;
		this.writeIndex = 0;
		this.tickedTime = 0L;
	}
}
