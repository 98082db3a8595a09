final class EntityUtils {
	private static SoundBank bank;

	/**
	 * Drives the music request and starts the queued sound effects whose delay has run out on
	 * the sound player (the given one, or PairCheckerB.soundPlayer when null); the others wait
	 * one more call.
	 */
	static final void processFrame(PairCheckerB player, byte check, ClientInfo info) {
		// A music request (EntityLabelCache.setViewport) first stops the music playing, then the
		// track is loaded and started once it is in the cache.
		if (ImageCache.clearCount == 1 && PairCheckerB.musicPlayer != null) {
			PairCheckerB.musicPlayer.resetPlayback(0);
			ImageCache.clearCount = 2;
		}
		// Checked after the block above so a request that was just stopped is asked for in the
		// same call.
		if (ImageCache.clearCount == 2 && PairCheckerB.musicPlayer != null) {
			SoundEffectDecoder.processSoundRequest(21111);
		}
		if (player == null) {
			player = PairCheckerB.soundPlayer;
		}
		if (player == null || ConfigKeyTableD.opcodeCache == null) {
			return;
		}
		// Built once, on the first call after the opcode cache exists; later calls reuse it even
		// if the cache is replaced.
		if (bank == null) {
			bank = new SoundBank(ConfigKeyTableD.opcodeCache, IndexSlot.idx14);
		}
		// The queue is compacted in place: entries kept move down in their order and kept counts
		// them.
		synchronized (EventQueueStore.events) {
			int kept = 0;
			for (int k = 0; k < EventQueue.count; k++) {
				ClearKeyEvents event = EventQueueStore.events[k];
				// A waiting entry counts down by one per call and stays queued.
				if (event.delay > 0) {
					event.delay--;
					EventQueueStore.events[kept++] = event;
					continue;
				}
				RawSound sound = bank.getEffect(event.id);
				// An effect not yet loaded keeps its entry for a retry on the next call.
				if (sound == null) {
					EventQueueStore.events[kept++] = event;
					continue;
				}
				RawSoundStream stream = RawSoundStream.createWithRateAndVolume(sound, 100, event.volume);
				// Started entries, and those that gave no stream, are dropped from the queue.
				if (stream != null) {
					player.addStream(stream);
				}
			}
			// Clears the slots past the kept ones, so entries at count and beyond are null.
			for (int k = kept; k < EventQueue.count; k++) {
				EventQueueStore.events[k] = null;
			}
			EventQueue.count = kept;
		}
	}

	// Drops the queued path steps of the actor.
	static final void resetSteps(Mobile actor, int check) {
		actor.pathLength = 0;
		actor.stepCounter = 0;
	}
}
