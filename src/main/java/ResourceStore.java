import java.util.ArrayList;
import java.util.HashMap;

/** Resources by key (nothing makes a store yet); a ResourceReference releases its key when it is finalized, clearAll empties every store. */
final class ResourceStore {
	/**
	 * Every store ever made is listed here. Nothing shown removes one, so each store stays
	 * reachable from this list.
	 */
	private static final ArrayList<ResourceStore> stores = new ArrayList<ResourceStore>();
	private final HashMap<Long, Object> entries = new HashMap<Long, Object>();

	ResourceStore() {
		// The list's lock is also held by clearAll while it walks the list, so a store being added
		// waits for a running clear to finish.
		synchronized (stores) {
			stores.add(this);
		}
	}

	/**
	 * This locks on the store itself, the same lock clearAll takes per store, so a release and a
	 * clear of one store never overlap.
	 */
	final synchronized void release(long key, int guard) {
		// The key is boxed to Long. Removing a key that is absent changes nothing.
		entries.remove(key);
	}

	static final void clearAll(int guard) {
		synchronized (stores) {
			for (ResourceStore store : stores)
				synchronized (store) {
					store.entries.clear();
				}
		}
	}
}
