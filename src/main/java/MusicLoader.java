/**
 * Holds one pending MusicTrack in a static field, null until set.
 */
final class MusicLoader {
	static MusicTrack pendingTrack;
}
