/** Decoded particle effector definitions by id (ObjectDefinitionLoader2). */
final class DefinitionCaches {
	static ConfigKeyTableN animations = new ConfigKeyTableN(64);
}
