/** Maps a global particle effector id to its slot in DefinitionRegistry.registered. */
final class ExtendedDisplayTarget {
	static HashTable registeredSlots = new HashTable(16);
}
