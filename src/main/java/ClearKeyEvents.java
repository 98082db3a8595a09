/** A queued sound effect (EventQueueStore.events): effect id, volume, ticks to wait and loops. */
final class ClearKeyEvents {
	/** The loc definition loader. */
	static DefinitionCache2 definitionCache;
	int type;
	int id;
	int volume;
	int delay;
	int loops;
	int pan;

	ClearKeyEvents(byte type, int id, int volume, int delay, int loops, int pan) {
		this.type = type;
		this.id = id;
		this.volume = volume;
		this.delay = delay;
		this.loops = loops;
		this.pan = pan;
	}

	/** Drops every queued sound event. */
	static void clear(boolean all) {
		// Locked on the array, so the slots and the count are reset together for any code
		// synchronising on the same array.
		synchronized (EventQueueStore.events) {
			for (int i = 0; i < EventQueue.count; i++)
				EventQueueStore.events[i] = null;
			EventQueue.count = 0;
		}
	}

	/**
	 * guard is ignored; this is the same as clear(true).
	 */
	static void clear(byte guard) {
		clear(true);
	}
}
