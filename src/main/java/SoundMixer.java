import java.util.ArrayList;

/** The mixer of the playing sound streams. */
final class SoundMixer {
	static SoundMixer mixer = new SoundMixer();
	private final ArrayList<AudioStream> streams = new ArrayList<AudioStream>();

	/**
	 * Synchronized on this mixer so that removal is serialized with other synchronized access to
	 * streams. Only the first equal entry goes, and an absent stream is ignored.
	 */
	final synchronized void removeStream(AudioStream stream) {
		streams.remove(stream);
	}
}
