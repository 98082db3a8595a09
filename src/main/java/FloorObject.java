final class FloorObject {
	// Global effectors keyed by effector type id.
	static HashTable effectors = new HashTable(16);
}
