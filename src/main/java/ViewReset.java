final class ViewReset {
	/**
	 * Stops the music: the pending request is dropped and the music player stops; level is the
	 * fade level the request used (ViewportLevel.level).
	 */
	static final void apply(int level, int check) {
		ViewportLevel.level = level;
		ImageCache.clearCount = 0;
		MusicLoader.pendingTrack = null;
		MusicSource.archive = null;
		if (PairCheckerB.musicPlayer != null) {
			// Without a music player, only the request and the archive are dropped.
			PairCheckerB.musicPlayer.resetPlayback(0);
		}
	}
}
