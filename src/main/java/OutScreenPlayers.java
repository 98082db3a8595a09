/**
 * Holds one shared static int counter, zero when the class loads.
 */
final class OutScreenPlayers {
	static int outScreenCount;
}
