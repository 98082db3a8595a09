final class TileFlags {
	/** Per scene tile, a byte that CursorRegistry reads (0 where none was set). */
	static byte[][] tileBytes;

	/** True when flags holds any bit of mask. */
	static final boolean test(int mask, int flags, byte guard) {
		// Any shared bit counts: mask 0x6 with flags 0x2 gives true.
		return (flags & mask) != 0;
	}
}
