/**
 * Holds one shared static hash table, null until something assigns it.
 */
final class WorldMapHashHolder {
	static HashTable hashTable;
}
