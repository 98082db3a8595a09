/** Decoded particle effector (ObjectDefinitionLoader2) and emitter (TileLookup.lookup) definitions by id. */
final class DefinitionCaches {
	static KeyedCache animations = new KeyedCache(64);
	static KeyedCache emitters = new KeyedCache(64);
}
