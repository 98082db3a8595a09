// a message shown at a map position from startCycle on
final class QueuedMessage {
	/**
	 * Not shown before the current cycle reaches startCycle.
	 */
	int startCycle;
	String text;
	int colour;
	int effect;
	int targetIndex;
	int x;
	int y;
}
