/** Minimap hint list and small helpers of the render reset. */
final class RenderReset {
	static int valuePacketCount;
	/** IntegerNode entries naming the map hints shown on the minimap. */
	static BufferPool hintList = new BufferPool();

	/** Drops the minimap hints. */
	static void resetState(int guard) {
		hintList.clear(-1);
	}

	/** A copy of length bytes of source from offset. */
	static byte[] copyRange(int offset, int length, byte[] source, byte guard) {
		// A length of 0 gives an empty copy. A negative length throws NegativeArraySizeException,
		// and offset + length past the end of source makes System.arraycopy throw.
		byte[] copy = new byte[length];
		System.arraycopy(source, offset, copy, 0, length);
		return copy;
	}
}
