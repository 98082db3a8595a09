/** Decoded particle effector (ObjectDefinitionLoader2) and emitter (TileLookup.lookup) definitions by id. */
final class DefinitionCaches {
	static ConfigKeyTableN animations = new ConfigKeyTableN(64);
	static ConfigKeyTableN emitters = new ConfigKeyTableN(64);
}
