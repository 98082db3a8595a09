/** The base-model loader used for player models. */
final class GameCanvas {
	static Object baseLoader;
}
