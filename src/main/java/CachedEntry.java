/** An entry of EntryTable. Also holds the right clip edge of the brick texture fill. */
final class CachedEntry {
	/**
	 * Right clip edge of the brick fill; 0 until set.
	 */
	static int maxX;
}
