/**
 * Holds one shared static int, current, which starts at zero until set.
 */
final class SessionStage {
	static int current;
}
