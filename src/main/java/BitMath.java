/** Bit helpers. and/packIndex are the same operation as bitAnd (kept for their callers). */
final class BitMath implements Renderable {
	/** A loading-screen element of ResourceTypeE's kind; its source carries no per-element data the tree shows. */
	BitMath(OpcodeCache packer, ResourceTypeE source) {
	}

	public final boolean isReady(int guard) {
		// Always true, so nothing waits on this element.
		return true;
	}

	public final void prepare(byte guard) {
	}

	// What this element draws is unknown, so it draws nothing.
	public final void draw(boolean visible, byte guard) {
	}

	/** Zoom at 0 percent of the zoom slider. */
	static int zoomStart = 256;

	static final int bitAnd(int a, int b) {
		return a & b;
	}

	static final int and(int a, int b) {
		return a & b;
	}

	static final int packIndex(int a, int b) {
		return a & b;
	}

	static final int bitwiseOr(int a, int b) {
		return a | b;
	}

	/** Number of bits needed for value (0 for 0). */
	static final int bitLength(int value, int guard) {
		// Negative values give 32. For example, 5 gives 3, 255 gives 8 and 256 gives 9.
		return 32 - Integer.numberOfLeadingZeros(value);
	}
}
