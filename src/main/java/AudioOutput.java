import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * The sound device: signed 16-bit little-endian PCM through Java Sound at sampleRate, mono or
 * stereo (SequenceLoader.stereo). open gives null where no line opens; the player then mixes
 * without output.
 */
final class AudioOutput {
	static int sampleRate = 22050;
	private final SourceDataLine line;
	private final int channels;
	private byte[] bytes = new byte[0];

	private AudioOutput(SourceDataLine line, int channels) {
		this.line = line;
		this.channels = channels;
	}

	static final AudioOutput open(int bufferFrames) {
		int channels = SequenceLoader.stereo ? 2 : 1;
		try {
			AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
			SourceDataLine line = AudioSystem.getSourceDataLine(format);
			// The buffer is given in bytes, 2 per sample per channel. For example, 1024 stereo
			// frames take 4096 bytes.
			line.open(format, bufferFrames * 2 * channels);
			line.start();
			return new AudioOutput(line, channels);
		} catch (Exception | LinkageError ex) {
			return null;
		}
	}

	final int availableFrames() {
		// Bytes free are turned into frames of 2 bytes per channel.
		return line.available() / (2 * channels);
	}

	/**
	 * Writes count mixed samples (16-bit steps of 256), clamped to 16 bits.
	 */
	final void write(int[] samples, int count) {
		// The byte buffer only grows, and it is reused across writes.
		if (bytes.length < count * 2) {
			bytes = new byte[count * 2];
		}
		for (int k = 0; k < count; k++) {
			// Drops the 8 fraction bits. For example 0x12345 becomes 0x123.
			int sample = samples[k] >> 8;
			if (sample > 32767) {
				sample = 32767;
			} else if (sample < -32768) {
				sample = -32768;
			}
			// The low byte comes first, matching the little-endian format.
			bytes[2 * k] = (byte) sample;
			bytes[2 * k + 1] = (byte) (sample >> 8);
		}
		line.write(bytes, 0, count * 2);
	}
}
