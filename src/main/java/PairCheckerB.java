import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;

/**
 * A sound player: mixes its streams into a buffer and hands it to the sound device on every tick
 * of the audio thread (RenderTask). Without a device (AudioOutput.open gives null) the streams are
 * still mixed at the device rate and the samples dropped, so the game runs the same. The music
 * player also plays music tracks through the Java MIDI sequencer.
 */
final class PairCheckerB {
	static PairCheckerB soundPlayer;
	static PairCheckerB musicPlayer;
	static RenderTask audioThread;
	static boolean active;
	/**
	 * The audio thread ticks while other threads add and remove streams, so the list is only
	 * touched inside synchronized methods.
	 */
	private final BufferPool streams = new BufferPool();
	private AudioOutput output;
	private int[] mixBuffer;
	private long lastTick;
	// Samples mixed since the player started.
	long mixedFrames;
	private Sequencer sequencer;
	private MusicTrack preparedTrack;
	private int volume = 255;

	PairCheckerB(AudioOutput output) {
		this.output = output;
		// Starting from now means the first tick without a device mixes only the time since the
		// player was made.
		lastTick = System.currentTimeMillis();
	}

	/**
	 * Opens the device for the sound and music players and starts the audio thread.
	 */
	static final void startAudio(ClientInfo info) {
		soundPlayer = new PairCheckerB(AudioOutput.open(2048));
		musicPlayer = new PairCheckerB(AudioOutput.open(2048));
		audioThread = new RenderTask();
		audioThread.clientInfo = info;
		audioThread.checkers[0] = soundPlayer;
		audioThread.checkers[1] = musicPlayer;
		Thread thread = new Thread(audioThread, "audio");
		// As a daemon, the audio thread does not keep the JVM running once the other threads end.
		thread.setDaemon(true);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	final synchronized void addStream(AudioStream stream) {
		streams.addLast(stream, 31316);
	}

	final synchronized void removeStream(AudioStream stream) {
		stream.unlink(30604);
	}

	/**
	 * Mixes as many samples as the device can take (or as much time as passed, without a device)
	 * and writes them out.
	 */
	final synchronized void tick(byte check) {
		// Runs on the audio thread and is synchronized with addStream and removeStream.
		long now = System.currentTimeMillis();
		int frames;
		if (output != null) {
			frames = output.availableFrames();
		} else {
			// The multiplication is done in long. For example, 20 ms at a rate of 22050 gives 441
			// frames.
			frames = (int) ((now - lastTick) * AudioOutput.sampleRate / 1000L);
		}
		// lastTick is not moved on when nothing is mixed. Time shorter than one frame therefore
		// adds up over ticks instead of being lost.
		if (frames <= 0) {
			return;
		}
		lastTick = now;
		int channels = SequenceLoader.stereo ? 2 : 1;
		// The buffer only grows and is reused between ticks. It holds frames × channels ints.
		if (mixBuffer == null || mixBuffer.length < frames * channels) {
			mixBuffer = new int[frames * channels];
		}
		// Only the part used this tick is cleared, so each tick starts from silence.
		java.util.Arrays.fill(mixBuffer, 0, frames * channels, 0);
		for (LinkedNode node = streams.cursorFirst((byte) 100); node != null; node = streams.cursorNext(-20740)) {
			((AudioStream) node).mix(mixBuffer, 0, frames);
		}
		// Counted whether or not a device takes the samples.
		mixedFrames += frames;
		if (output != null) {
			// The count passed here is samples (frames × channels), not frames.
			output.write(mixBuffer, frames * channels);
		}
	}

	/**
	 * True once the track can be played; the sound bank and patch archive are taken as they are.
	 */
	final boolean prepareTrack(MusicTrack track, SoundBank bank, int sampleRate, byte check, OpcodeCache patches) {
		// Fails on a null track or a track without data. Otherwise the track is only remembered,
		// and the bank, rate and patches go unused.
		if (track == null || track.data == null) {
			return false;
		}
		preparedTrack = track;
		return true;
	}

	// Stops the music that is playing.
	final synchronized void resetPlayback(int check) {
		// Closing releases the MIDI device. A null sequencer means nothing is playing.
		if (sequencer != null) {
			sequencer.stop();
			sequencer.close();
			sequencer = null;
		}
	}

	// 0 (silent) to 255 (full).
	final void setVolume(int check, int volume) {
		// Only 0 acts on playback, by stopping the sequencer. Other values are just stored, and
		// playTrack reads them.
		this.volume = volume;
		if (sequencer != null && volume == 0) {
			sequencer.stop();
		}
	}

	/**
	 * Starts the track through the MIDI sequencer, played on the default synthesizer; where none
	 * opens (no sound device) the track still runs, unheard.
	 */
	final synchronized void playTrack(boolean loop, MusicTrack track, byte check) {
		// Any earlier track is stopped first, so a player runs at most one sequencer.
		resetPlayback(0);
		if (volume == 0) {
			return;
		}
		try {
			// false asks for a sequencer not tied to the default synthesizer. It is connected by
			// hand on the next lines.
			Sequencer sequencer = MidiSystem.getSequencer(false);
			sequencer.open();
			try {
				// Without a receiver the exception is swallowed, and the sequence still plays with
				// no output.
				sequencer.getTransmitter().setReceiver(MidiSystem.getReceiver());
			} catch (MidiUnavailableException noDevice) {
			}
			// This parses the standard MIDI file in track.data. Bad data throws and is caught
			// below.
			sequencer.setSequence(new ByteArrayInputStream(track.data));
			// 0 plays the track once.
			sequencer.setLoopCount(loop ? Sequencer.LOOP_CONTINUOUSLY : 0);
			sequencer.start();
			// The field is set only after start succeeds. Any failure before that leaves the
			// player with no sequencer.
			this.sequencer = sequencer;
		} catch (Exception | LinkageError ex) {
			sequencer = null;
		}
	}

	/**
	 * Also forgets the prepared track, which resetPlayback keeps.
	 */
	final void abortPlayback(int check) {
		resetPlayback(check);
		preparedTrack = null;
	}

	// True when the two flag sets share a bit.
	static final boolean checkPair(boolean check, int flags, int mask) {
		// check is unused.
		return (flags & mask) != 0;
	}

	/**
	 * The bytes held by data (a byte array or a buffer), copied when copy is set.
	 */
	static final byte[] toByteArray(boolean copy, Object data, boolean check) {
		// A byte array is copied only when copy is set. A ByteBuffer is always copied into a new
		// array. Any other type, including null, gives null.
		if (data instanceof byte[]) {
			byte[] bytes = (byte[]) data;
			return copy ? bytes.clone() : bytes;
		}
		if (data instanceof ByteBuffer) {
			// duplicate leaves the caller's position untouched. Position 0 reads from the start up
			// to the limit, whatever the current position is.
			ByteBuffer buffer = ((ByteBuffer) data).duplicate();
			buffer.position(0);
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			return bytes;
		}
		return null;
	}
}
