/** Releases a native handle held by an object that is being finalized. */
interface HandleOwner {
	/**
	 * Receives the raw int handle rather than the object that held it.
	 */
	void release(int handle, int guard);
}
