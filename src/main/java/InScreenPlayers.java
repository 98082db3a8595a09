/**
 * Shared static count of in-screen players, zero until something sets it.
 */
final class InScreenPlayers {
	static int inScreenCount;
}
