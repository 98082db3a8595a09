/*
 * Tests the sound path from decoded samples to mixed output. It covers RawSound decoding and
 * resampling, and RawSoundStream loops, volume ramps and stereo pan. It also covers the
 * PairCheckerB player and the RenderTask audio thread that mix queued streams. Every test starts
 * in mono at 22050 Hz, because these statics fix the format that streams mix into. mixed() divides
 * the integer mix by UNIT, so a byte at volume 256 reads back as its own value.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SoundMixerTest {
	/** One 16-bit step of a full-volume (256) sample byte in the mixer's units. */
	private static final int UNIT = 256 * 256;

	@BeforeEach
	void monoAt22050() {
		SequenceLoader.stereo = false;
		AudioOutput.sampleRate = 22050;
	}

	private static byte[] sine(int length, double samplesPerPeriod) {
		byte[] samples = new byte[length];
		for (int k = 0; k < length; k++)
			samples[k] = (byte) Math.round(100 * Math.sin(2 * Math.PI * k / samplesPerPeriod));
		return samples;
	}

	/** Rising zero crossings in [from, to) and the mean distance between the first and last. */
	private static double[] risingCrossings(byte[] samples, int from, int to) {
		int count = 0, first = -1, last = -1;
		for (int k = from + 1; k < to; k++)
			if (samples[k - 1] < 0 && samples[k] >= 0) {
				if (first < 0)
					first = k;
				last = k;
				count++;
			}
		// The second value is the average spacing, (last - first) / (count - 1), which is the
		// period in samples.
		return new double[] { count, (double) (last - first) / (count - 1) };
	}

	private static int peak(byte[] samples, int from, int to) {
		int peak = 0;
		for (int k = from; k < to; k++)
			peak = Math.max(peak, Math.abs(samples[k]));
		return peak;
	}

	@Test
	void resamplingKeepsFrequencyAmplitudeAndLoopPhase() {
		// 441 Hz at 11025 Hz: 25 samples a period; up to 22050 Hz it must be 50 a period.
		byte[] in = sine(2205, 25);
		// The loop runs from sample 110 to 2000, and the sound is resampled from 11025 up to twice
		// that rate.
		RawSound up = new RawSound(11025, in, 110, 2000, false).resample(22050);
		assertEquals(22050, up.sampleRate);
		// Doubling 2205 samples gives 4410, and the test expects 14 more, which the loop-point
		// checks below attribute to the filter delay.
		assertEquals(2 * 2205 + 14, up.samples.length);
		double[] before = risingCrossings(in, 0, in.length);
		// Twenty samples are skipped at each end, so the filter's edges cannot disturb the count
		// or the peak.
		double[] after = risingCrossings(up.samples, 20, up.samples.length - 20);
		assertEquals(before[0], after[0], 1);
		assertEquals(50.0, after[1], 0.05);
		assertEquals(100, peak(up.samples, 20, up.samples.length - 20), 4);
		// The loop points move with the filter delay, so the loop still starts on the same phase.
		assertEquals(in[110], up.samples[up.loopStart], 3);
		assertEquals(in[1999], up.samples[up.loopEnd - 2], 3);

		// 441 Hz at 22050 Hz down to 11025 Hz: 50 samples a period become 25.
		RawSound down = new RawSound(22050, sine(4410, 50), 0, 0, false).resample(11025);
		assertEquals(2205 + 14, down.samples.length);
		assertEquals(25.0, risingCrossings(down.samples, 20, down.samples.length - 20)[1], 0.05);
		assertEquals(100, peak(down.samples, 20, down.samples.length - 20), 4);

		// Equal rates pass the very samples through.
		byte[] same = sine(100, 25);
		// assertSame shows that equal rates hand back the same array, not a copy.
		assertSame(same, new RawSound(22050, same, 0, 0, false).resample(22050).samples);
	}

	private static int[] mixed(RawSoundStream stream, int length) {
		int[] out = new int[length];
		stream.mix(out, 0, length);
		for (int k = 0; k < length; k++)
			out[k] = Math.round(out[k] / (float) UNIT);
		return out;
	}

	@Test
	void countedPlainAndPingPongLoopsThenPlayOutAndLeaveThePlayer() {
		byte[] ramp = { 10, 20, 30, 40, 50, 60, 70, 80 };
		BufferPool players = new BufferPool();
		RawSoundStream plain = RawSoundStream.createWithRateAndVolume(new RawSound(22050, ramp, 2, 6, false), 100, 256);
		players.addLast(plain, 31316);
		plain.setLoopCount(1);
		// With one loop, the stream plays indices 0 to 5 (10 to 60), jumps back once to index 2
		// (30), then plays to the end at 80, and zeros follow.
		assertArrayEquals(new int[] { 10, 20, 30, 40, 50, 60, 30, 40, 50, 60, 70, 80, 0, 0 }, mixed(plain, 14));
		assertNull(players.cursorFirst((byte) 100), "a finished stream leaves its player");

		RawSoundStream bounce = RawSoundStream.createWithRateAndVolume(new RawSound(22050, ramp, 2, 6, true), 100, 256);
		bounce.setLoopCount(2);
		// With ping-pong, the stream plays forward to 60 and back down to 30 at index 2, then
		// forward again through to 80.
		assertArrayEquals(new int[] { 10, 20, 30, 40, 50, 60, 60, 50, 40, 30, 30, 40, 50, 60, 70, 80 }, mixed(bounce, 16));

		// Forever: the loop wraps across mix calls and the stream never ends.
		RawSoundStream forever = RawSoundStream.createWithRateAndVolume(new RawSound(22050, ramp, 2, 6, false), 100, 256);
		players.addLast(forever, 31316);
		forever.setLoopCount(-1);
		mixed(forever, 5);
		// The first call consumed 10 to 50; this one resumes at 60 and wraps to 30 at loop end 6.
		assertArrayEquals(new int[] { 60, 30, 40, 50, 60, 30 }, mixed(forever, 6));
		assertSame(forever, players.cursorFirst((byte) 100));

		// A 11025 Hz sound at 22050 Hz output is played at half rate, every sample held twice
		// (interpolated in between).
		RawSoundStream slow = RawSoundStream.createWithRateAndVolume(new RawSound(11025, ramp, 0, 0, false), 100, 256);
		// At half rate each output step advances half a sample, so halfway values appear: 10, 15,
		// 20.
		assertArrayEquals(new int[] { 10, 15, 20, 25, 30 }, mixed(slow, 5));
		// An empty sample array yields no stream at all.
		assertNull(RawSoundStream.createWithRateAndVolume(new RawSound(22050, new byte[0], 0, 0, false), 100, 256));
	}

	@Test
	void volumeRampsStepLinearlyAndAFadeOutRemovesTheStream() {
		byte[] flat = new byte[32];
		java.util.Arrays.fill(flat, (byte) 100);
		RawSoundStream stream = RawSoundStream.createWithRateAndVolume(new RawSound(22050, flat, 0, 0, false), 100, 0);
		stream.fadeVolume(8, 1024);
		assertTrue(stream.isRamping());
		int[] out = new int[12];
		stream.mix(out, 0, 12);
		// 1024 in 8 steps of 128; a byte 100 at volume v mixes as 100 * v * 4.
		for (int k = 0; k < 12; k++)
			assertEquals(100 * 4 * 128 * Math.min(k, 8), out[k], "sample " + k);
		assertFalse(stream.isRamping());
		assertEquals(1, stream.getPlayState());

		BufferPool players = new BufferPool();
		players.addLast(stream, 31316);
		// Ramps from the current volume of 1024 down to 0 in 4 steps: 100 * 4 * 1024 = 409600
		// first, then 102400 less on each step.
		stream.setRampLength(4);
		out = new int[8];
		stream.mix(out, 0, 8);
		assertArrayEquals(new int[] { 409600, 307200, 204800, 102400, 0, 0, 0, 0 }, out);
		assertNull(players.cursorFirst((byte) 100), "the faded stream is removed");
		assertEquals(0, stream.getPlayState());
	}

	@Test
	void stereoPanKeepsPowerAndARampCarriesItAcross() {
		SequenceLoader.stereo = true;
		byte[] flat = new byte[64];
		java.util.Arrays.fill(flat, (byte) 100);
		int[] out = new int[8];
		// A centre pan of 8192 gives each channel 100 * UNIT, as the asserts check.
		RawSoundStream.create(new RawSound(22050, flat, 0, 0, false), 256, 16384, 8192).mix(out, 0, 4);
		assertEquals(100 * UNIT, out[0]);
		assertEquals(out[0], out[1]);
		RawSoundStream left = RawSoundStream.create(new RawSound(22050, flat, 0, 0, false), 256, 16384, 0);
		out = new int[8];
		left.mix(out, 0, 4);
		assertEquals(0, out[1], "hard left leaves the right channel silent");
		// Hard left puts about sqrt(2) times the centred level on the left alone, so the total
		// power matches the centred case.
		assertEquals(Math.sqrt(2) * 100 * UNIT, out[0], 0.01 * out[0]);
		// Pans to 16384 over 16 steps. Frames are interleaved with left at 2k and right at 2k + 1;
		// left must never rise and right must never fall, ending hard right.
		left.fadeToVolumeAndPan(16, 16384, 16384);
		out = new int[48];
		left.mix(out, 0, 24);
		for (int k = 1; k < 16; k++)
			assertTrue(out[2 * k] <= out[2 * k - 2] && out[2 * k + 1] >= out[2 * k - 1], "frame " + k);
		assertEquals(0, out[46]);
		assertEquals(Math.sqrt(2) * 100 * UNIT, out[47], 0.01 * out[47]);
	}

	private static byte[] effectFile(int rate, byte[] samples, int loopStart, int loopEnd) {
		// A 15-byte header holds a 2-byte rate, a 4-byte length, a 4-byte loop start, a 4-byte
		// loop end and one zero byte, followed by the samples.
		StreamBuffer out = new StreamBuffer(15 + samples.length);
		out.writeShort(rate);
		out.writeInt(samples.length);
		out.writeInt(loopStart);
		out.writeInt(loopEnd);
		out.writeByte(0);
		System.arraycopy(samples, 0, out.buffer, out.position, samples.length);
		return out.buffer;
	}

	@Test
	void aDecodedEffectIsMixedByThePlayerWithoutADeviceAndThenDropped() throws Exception {
		byte[] samples = sine(200, 25);
		RawSound effect = RawSound.decode(effectFile(11025, samples, 25, 175));
		assertArrayEquals(samples, effect.samples);
		assertEquals(11025, effect.sampleRate);
		assertEquals(25, effect.loopStart);
		assertEquals(175, effect.loopEnd);
		// As the sound bank does: brought to the output rate, then started at 100% speed.
		effect = effect.resample(AudioOutput.sampleRate);
		RawSoundStream stream = RawSoundStream.createWithRateAndVolume(effect, 100, 255);
		int[] out = new int[60];
		stream.mix(out, 0, 60);
		int rises = 0;
		for (int k = 11; k < 60; k++)
			if (out[k - 1] < 0 && out[k] >= 0)
				rises++;
		assertEquals(1, rises, "441 Hz at 22050 Hz rises once in 49 samples");

		PairCheckerB player = new PairCheckerB(null);
		RawSoundStream played = RawSoundStream.createWithRateAndVolume(effect, 100, 255);
		player.addStream(played);
		// Without a device the player mixes as many samples as the time passed: 100 ms are more
		// than the effect's 414 samples, so it plays out and leaves the player.
		Thread.sleep(100);
		player.tick((byte) 0);
		// At 22050 Hz, 100 ms is 2205 frames, the lower bound checked here.
		assertTrue(player.mixedFrames >= 2205, "mixed " + player.mixedFrames);
		assertTrue(played.isOutOfRange());
		assertNull(played.next, "dropped after playing out");
	}
	private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls every 5 ms for up to 3 s, then checks once more, so a condition met right at the
		// deadline still counts.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(5))
			if (condition.getAsBoolean())
				return true;
		return condition.getAsBoolean();
	}

	@Test
	void theAudioThreadStartedWithTheClientMixesQueuedStreamsUntilStoppedOrBroken() throws Exception {
		byte[] ramp = { 10, 20, 30, 40, 50, 60, 70, 80 };
		PairCheckerB.startAudio(null);
		RenderTask task = PairCheckerB.audioThread;
		try {
			assertTrue(waitFor(() -> task.running));
			RawSoundStream once = RawSoundStream.createWithRateAndVolume(new RawSound(22050, ramp, 0, 0, false), 100, 255);
			RawSoundStream looping = RawSoundStream.createWithRateAndVolume(new RawSound(22050, ramp, 2, 6, false), 100, 255);
			looping.setLoopCount(-1);
			PairCheckerB.soundPlayer.addStream(once);
			PairCheckerB.soundPlayer.addStream(looping);
			// The player drops a stream that played out, so the played stream's next becomes null.
			assertTrue(waitFor(() -> once.next == null), "the effect plays out on the audio thread");
			long mixed = PairCheckerB.soundPlayer.mixedFrames;
			assertTrue(waitFor(() -> PairCheckerB.soundPlayer.mixedFrames > mixed + 1000), "the thread keeps ticking");
			assertNotNull(looping.next, "a looping stream stays");
			task.stopRequested = true;
			assertTrue(waitFor(() -> !task.running), "a stop request ends the thread");

			// A stream that breaks while mixing (loop end past its samples) ends the thread too.
			RenderTask broken = new RenderTask();
			PairCheckerB player = new PairCheckerB(null);
			// A fresh RenderTask with its own player in checkers[1], apart from the client's audio
			// thread.
			broken.checkers[1] = player;
			// Loop end 20 lies past the 8 samples, which this test uses to make mixing break.
			RawSoundStream bad = RawSoundStream.createWithRateAndVolume(new RawSound(22050, ramp, 2, 20, false), 100, 255);
			bad.setLoopCount(-1);
			player.addStream(bad);
			Thread thread = new Thread(broken);
			thread.start();
			thread.join(3000);
			assertFalse(thread.isAlive());
			assertFalse(broken.running);
		} finally {
			// Stops the thread and clears the shared statics even when an assertion fails, so the
			// player and thread don't leak into other tests.
			task.stopRequested = true;
			PairCheckerB.soundPlayer = PairCheckerB.musicPlayer = null;
			PairCheckerB.audioThread = null;
		}
	}

	@Test
	void aFailureEndsTheAudioThreadAndIsReported() {
		RenderTask audio = new RenderTask();
		// With checkers null, run is expected to fail; the test expects the error count to rise by
		// exactly one and running to end up false.
		audio.checkers = null;
		int reported = GpuSprite.clientErrorCount;
		audio.run();
		assertEquals(reported + 1, GpuSprite.clientErrorCount);
		assertFalse(audio.running);
	}
}
