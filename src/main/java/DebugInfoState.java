/** Content type of the component showing the Fps/Mem/Cache statistics. */
final class DebugInfoState {
	static int debugContentType = 1405;
}
