/** Ground items / locations shown on the minimap (LocationNode by packed position). */
final class LocationRegistry {
	/**
	 * Keyed by LocationNode's packed x, y and plane uid.
	 */
	static HashTable objects = new HashTable(64);
}
