/**
 * A music file from the cache (a standard MIDI file).
 */
final class MusicTrack {
	byte[] data;

	MusicTrack(byte[] data) {
		// The array is kept as given, not copied or parsed.
		this.data = data;
	}

	// Null while the file is not loaded yet.
	static final MusicTrack load(OpcodeCache archive, int groupId, int fileId) {
		byte[] data = archive.getFile(groupId, fileId);
		return data == null ? null : new MusicTrack(data);
	}
}
