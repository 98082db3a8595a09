/**
 * Frame timer using System.nanoTime with the same ticked/target scheme. sampleFill starts at 1 and
 * grows only while below 1, so each step adds just the latest delta.
 */
final class NanoTimer extends ConfigKeyTableG {

	private long tickedNanos;
	private long targetNanos;
	private int sampleFill;
	private long[] samples = new long[10];
	private long lastNanos;
	private int writeIndex;

	@Override
	final long elapsedTicks(boolean flag) {
		this.tickedNanos += this.sampleNanos(4621);
		if (this.targetNanos > this.tickedNanos) {
			// Whole milliseconds left, e.g. 16,700,000 ns gives 16.
			return ((this.targetNanos - this.tickedNanos)) / 1000000L;
		}
		if (!flag) {
			this.sampleFill = 24;
		}
		return 0L;
	}

	private final long sampleNanos(int check) {
		long currentNanos = System.nanoTime();
		long sampleDelta = currentNanos - this.lastNanos;
		this.lastNanos = currentNanos;
		// Deltas of 5 seconds or more either way are ignored, keeping the earlier entries.
		if (sampleDelta > -5000000000L && sampleDelta < 5000000000L) {
			this.samples[this.writeIndex] = sampleDelta;
			if (1 > this.sampleFill) {
				this.sampleFill++;
			}
			this.writeIndex = (1 + this.writeIndex) % 10;
		}
		long sampleSum = 0L;
		for (int sampleIndex = 1; this.sampleFill >= sampleIndex; sampleIndex++) {
			// Adding 10 before the modulo keeps the ring index nonnegative when writeIndex is
			// small.
			sampleSum += this.samples[(-sampleIndex + (this.writeIndex + 10)) % 10];
		}
		if (check != 4621) {
			this.elapsedTicks(true);
		}
		return sampleSum / this.sampleFill;
	}

	@Override
	final long currentTime(int check) {
		if (check != 3) {
			return -58L;
		}
		return this.tickedNanos;
	}

	@Override
	final void reset(int check) {
		if (this.tickedNanos < this.targetNanos) {
			this.tickedNanos += -this.tickedNanos + this.targetNanos;
		}
		this.lastNanos = 0L;
		if (check != -19014) {
			this.advanceTicks(-85, 21L);
		}
	}

	@Override
	final int advanceTicks(int check, long idle) {
		if (check != -65536) {
			return -32;
		}
		if (this.targetNanos <= this.tickedNanos) {
			int skippedTicks = 0;
			do {
				skippedTicks++;
				this.targetNanos += idle;
			} while (10 > skippedTicks && this.tickedNanos > this.targetNanos);
			if (this.targetNanos < this.tickedNanos) {
				this.targetNanos = this.tickedNanos;
			}
			return skippedTicks;
		}
		// Crediting the waited gap to lastNanos too keeps the next delta from counting it again.
		this.lastNanos += this.targetNanos + -this.tickedNanos;
		this.tickedNanos += -this.tickedNanos + this.targetNanos;
		this.targetNanos += idle;
		return 1;
	}

	NanoTimer() {
		this.tickedNanos = 0L;
		this.targetNanos = 0L;
		this.sampleFill = 1;
		this.lastNanos = 0L;
		this.writeIndex = 0;
		this.tickedNanos = System.nanoTime();
		// Both times start at the current clock, so the first tick is due at once.
		this.targetNanos = System.nanoTime();
	}
}
