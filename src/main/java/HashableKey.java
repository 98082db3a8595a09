/** A cache key: a 64-bit hash for the table and an exact comparison for collisions. */
interface HashableKey {
	/**
	 * Equal keys must give equal checksums; isEqualTo settles keys whose checksums collide.
	 */
	long computeChecksum(int guard);

	boolean isEqualTo(HashableKey that, int guard);
}
