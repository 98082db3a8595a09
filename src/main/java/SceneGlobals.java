final class SceneGlobals {
	static int idleTimeout;
}
