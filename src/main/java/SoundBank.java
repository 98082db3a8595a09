/**
 * The sound bank: sound effects from the effect archive (the sample archive is kept for the
 * music), each file decoded once and kept at the output rate.
 */
final class SoundBank {
	static IncomingPacket incomingOpcode = new IncomingPacket(15, -2);
	static OutgoingPacket outgoingOpcode = new OutgoingPacket(2, -1);
	private final OpcodeCache effectArchive;
	private final OpcodeCache sampleArchive;
	private final HashTable sounds = new HashTable(256);

	SoundBank(OpcodeCache effectArchive, OpcodeCache sampleArchive) {
		this.effectArchive = effectArchive;
		this.sampleArchive = sampleArchive;
	}

	// Sound effect id, or null while its file is not loaded.
	final RawSound getEffect(int id) {
		return get(effectArchive, id, (long) id);
	}

	/**
	 * Checks the cache, then the archive. A decoded sound is resampled once to
	 * AudioOutput.sampleRate before it is cached, so every cached entry is already at the output
	 * rate. A missing archive or file returns null without caching, so a later call tries again.
	 */
	private final RawSound get(OpcodeCache archive, int id, long key) {
		RawSound sound = (RawSound) sounds.get(0, key);
		if (sound != null) {
			return sound;
		}
		if (archive == null) {
			return null;
		}
		byte[] data = archive.getFile(id, 0);
		if (data == null) {
			return null;
		}
		sound = RawSound.decode(data);
		if (sound.sampleRate != AudioOutput.sampleRate) {
			sound = sound.resample(AudioOutput.sampleRate);
		}
		sounds.put(key, 0, sound);
		return sound;
	}
}
