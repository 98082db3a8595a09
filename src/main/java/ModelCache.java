/** Content type of the minimap component and the identity-kit loader used for player models. */
final class ModelCache {
	/**
	 * Compared with a component's content type; 1402 here, 1406 in ModelState.
	 */
	static int minimapContentType = 1402;
	/**
	 * Typed Object, so callers cast it to the loader type they need.
	 */
	static Object kitLoader;
}
