/**
 * Holds one shared static ScriptOwner reference, null until something assigns it.
 */
final class OwnerRegistry {
	static ScriptOwner registryOwner;
}
