/**
 * Holds one shared static world id, zero until something assigns it.
 */
final class WorldSettings {
	static int worldId;
}
