import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A cache keyed by int or long ids of at most capacity entries, least recently used evicted first. Entries are
 * held strongly until trim finds them unused for more than maxAge ticks; then they are held softly
 * and may be collected. Int and boolean arguments named check are call-site guards.
 */
final class KeyedCache {
	static OpcodeCache idx16;
	static OpcodeCache idx19;
	private final int capacity;
	private final LinkedHashMap<Long, Slot> slots;
	private Iterator<Slot> cursor;

	private static final class Slot {
		Object value;
		SoftReference<Object> soft;
		int age;

		Object get() {
			// Exactly one of value and soft is set. soft.get() is null once the referent has been
			// collected.
			return value != null ? value : soft.get();
		}
	}

	KeyedCache(int capacity) {
		this.capacity = capacity;
		// Access order (true) keeps iteration least recently used first. Both get and put move a
		// key to the newest end, and put evicts the first key.
		this.slots = new LinkedHashMap<Long, Slot>(16, 0.75F, true);
	}

	/** Returns the value under key, or null. A softly held value is made strong again. */
	final Object get(long key, int check) {
		Slot slot = slots.get(key);
		if (slot == null) {
			return null;
		}
		Object value = slot.get();
		// The value was collected, so the entry is dropped and the call reads as a miss.
		if (value == null) {
			slots.remove(key);
			return null;
		}
		// Getting a value makes it strong again and restarts its age, so it survives the next
		// maxAge trims.
		slot.value = value;
		slot.soft = null;
		slot.age = 0;
		return value;
	}

	final void put(long key, boolean check, Object value) {
		// The old entry is removed first, so replacing a key never evicts a different entry and
		// the key moves to the newest end.
		slots.remove(key);
		// Capacity must be at least 1. At 0, next() on an empty map throws NoSuchElementException.
		if (slots.size() >= capacity) {
			Iterator<Slot> oldest = slots.values().iterator();
			oldest.next();
			oldest.remove();
		}
		Slot slot = new Slot();
		slot.value = value;
		slots.put(key, slot);
	}

	/** Ages every strong entry by one tick; those older than maxAge become soft. */
	final void trim(int maxAge, int check) {
		for (Iterator<Slot> it = slots.values().iterator(); it.hasNext();) {
			Slot slot = it.next();
			if (slot.value != null) {
				// Age counts the trims since the last get or put. With maxAge 2, the third trim
				// makes the value soft.
				if (++slot.age > maxAge) {
					slot.soft = new SoftReference<Object>(slot.value);
					slot.value = null;
				}
			} else if (slot.soft.get() == null) {
				it.remove();
			}
		}
	}

	final void clear(boolean check) {
		slots.clear();
		// The walk is dropped so next returns null after a clear.
		cursor = null;
	}

	/** Drops every softly held entry. */
	final void flushSoft(boolean check) {
		for (Iterator<Slot> it = slots.values().iterator(); it.hasNext();) {
			if (it.next().value == null) {
				it.remove();
			}
		}
	}

	/** Starts a walk over the live values, oldest first; null when empty. */
	final Object first(int check) {
		// Any get, put, trim or flushSoft before the walk ends makes the following next throw
		// ConcurrentModificationException. Get counts because the map is in access order.
		cursor = slots.values().iterator();
		return next(check);
	}

	final Object next(int check) {
		while (cursor != null && cursor.hasNext()) {
			// Collected entries are skipped but stay in the map.
			Object value = cursor.next().get();
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/** The item search of HuffmanCoder.filterSearchResults: state 1 while searching, 2 with results. */
	static final SearchPanel searchPanel = new SearchPanel();

	static final class SearchPanel {
		int state;

		/** The results changed: every interface rect is drawn again. */
		void invalidate(int guard) {
			// Every flag is set; no rect is checked against the results.
			for (int i = 0; i < RedrawTracker.dirtyFlags.length; i++)
				RedrawTracker.dirtyFlags[i] = true;
		}
	}
}
