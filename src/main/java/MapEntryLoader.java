/**
 * Map entries by id, as the map data decoder leaves them (ResourceReference.appendMapData reads
 * ids MapBaseX.minBase..ClientException.maxEntryId). An id with no entry gives null.
 */
final class MapEntryLoader {
	static MapEntry[] entries;

	static MapEntry load(int id, byte guard) {
		// Null for a missing table, a negative id or one past the end, so callers need no bounds
		// check.
		return entries == null || id < 0 || id >= entries.length ? null : entries[id];
	}
}
