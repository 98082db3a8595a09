/**
 * Holds one shared static ScriptOwner reference, null until something assigns it.
 */
final class OwnerSet {
	static ScriptOwner fallbackOwner;
}
