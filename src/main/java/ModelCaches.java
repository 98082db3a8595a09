/**
 * Holds a shared KeyedCache for coloured models, constructed with 50.
 */
final class ModelCaches {
	static KeyedCache coloredModelCache = new KeyedCache(50);
}
