/**
 * 2048 entries, one for each possible player index, as in Players.players.
 */
final class PlayerUpdateQueue {
	/** Player indexes with an update block queued by the player update (PreferencesHolder.updateCount of them). */
	static int[] updateIndexes = new int[2048];
}
