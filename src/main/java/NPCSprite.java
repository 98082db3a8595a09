/**
 * Holds one static queued count, which starts at zero.
 */
final class NPCSprite {
	static int queuedCount;
}
