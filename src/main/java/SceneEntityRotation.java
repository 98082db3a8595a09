/** Gradient step of the 3D lattice noise. */
final class SceneEntityRotation {
	/**
	 * Dot product of the offset (x, y, z, 12-bit fixed point) with one of twelve edge gradients
	 * picked by hash.
	 */
	static int rotateOffset(int y, int z, int x, short hash, byte guard) {
		// The 16 hash values map onto twelve gradients, because values 12 to 15 repeat earlier
		// ones. The parameters arrive as y, z, x.
		int h = hash & 15;
		// u is x for h below 8, otherwise y.
		int u = h < 8 ? x : y;
		// v is y for h below 4, x for h of 12 or 14, and z otherwise.
		int v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
		// Bit 0 negates u and bit 1 negates v. For example, hash 5 gives -x + z.
		return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
	}
}
