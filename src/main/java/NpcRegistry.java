/**
 * Static holder; frameCounter restarts at 1 each time the game is entered.
 */
final class NpcRegistry {
	/** Set to 1 when the game state is reset on entering the game. */
	static int frameCounter;
}
