/**
 * 8-bit signed PCM samples at sampleRate with loop points (sample indexes); pingPong loops bounce
 * back and forth.
 */
final class RawSound extends LinkedNode {
	byte[] samples;
	int sampleRate;
	int loopStart;
	int loopEnd;
	boolean pingPong;

	RawSound(int sampleRate, byte[] samples, int loopStart, int loopEnd, boolean pingPong) {
		this.sampleRate = sampleRate;
		this.samples = samples;
		this.loopStart = loopStart;
		this.loopEnd = loopEnd;
		this.pingPong = pingPong;
	}

	/**
	 * Sound effect file: sample rate (unsigned short), sample count (int), loop start and loop end
	 * (ints; equal for no loop), a ping-pong flag byte, then the signed 8-bit samples.
	 */
	static final RawSound decode(byte[] data) {
		StreamBuffer buffer = new StreamBuffer(data);
		int rate = buffer.readUnsignedShort();
		int count = buffer.readInt();
		int loopStart = buffer.readInt();
		int loopEnd = buffer.readInt();
		// Only exactly 1 means ping-pong.
		boolean pingPong = buffer.readUnsignedByte() == 1;
		byte[] samples = new byte[count];
		// Samples start after the 15-byte header (2 + 4 + 4 + 4 + 1). A count larger than the
		// remaining data makes arraycopy throw.
		System.arraycopy(data, buffer.position, samples, 0, count);
		return new RawSound(rate, samples, loopStart, loopEnd, pingPong);
	}

	/**
	 * The samples converted to outputRate with AudioResampler; loop points follow.
	 */
	final RawSound resample(int outputRate) {
		AudioResampler resampler = new AudioResampler(sampleRate, outputRate);
		byte[] out = resampler.resample(100, samples);
		// Loop points are scaled by the same rate ratio as the samples, so loops stay aligned.
		return new RawSound(outputRate, out, resampler.scaleInput(loopStart, -23441), resampler.scaleInput(loopEnd, -23441), pingPong);
	}
}
