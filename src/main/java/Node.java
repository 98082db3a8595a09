/** Holds the list of pending scene effect samples. */
final class Node {
	/**
	 * One list shared by every caller.
	 */
	static BufferPool sampleList = new BufferPool();
}
