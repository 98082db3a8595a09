/**
 * Holds the current SceneEnvironment as a static, null until something sets it.
 */
final class EnvironmentState {
	static SceneEnvironment currentEnvironment;
}
