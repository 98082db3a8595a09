/**
 * Holds the shared showRenderStats flag, which stays false until something sets it.
 */
final class ServerState {
	static boolean showRenderStats;
}
