/**
 * Holds one shared static int, targetId, which starts at zero until set.
 */
final class ScriptTargetState {
	static int targetId;
}
