/**
 * Static holder; each seed's permutation is built once and then reused.
 */
final class NoiseTables {
	/** Noise permutations by seed (PositionedTarget.loadPermutation). */
	static HashTable permutationCache = new HashTable(16);
}
