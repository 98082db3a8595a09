final class BlendMode {

	int flags;

	/**
	 * Only the static instances exist; several share the same flags yet are distinct objects, so
	 * equal flags do not mean equal references.
	 */
	private BlendMode(int flags) {
		this.flags = flags;
	}

	@Override
	public final String toString() {
		toStringCount++;
		// Always throws, so no instance can be turned into a string.
		throw new IllegalStateException();
	}

	// The data types, flags being the bytes per component: blend1 byte, blend2 short, blend4 int,
	// blendB1 unsigned byte, blendB2 unsigned short (16-bit indices), blendB4 unsigned int,
	// blendC2 half float, blendC4 float.
	static BlendMode blend1 = new BlendMode(1);
	static BlendMode blend2 = new BlendMode(2);
	static BlendMode blend4 = new BlendMode(4);
	static BlendMode blendB1 = new BlendMode(1);
	static BlendMode blendB2 = new BlendMode(2);
	static BlendMode blendB4 = new BlendMode(4);
	static BlendMode blendC2 = new BlendMode(2);
	static BlendMode blendC4 = new BlendMode(4);
	static OutgoingPacket outgoingPacket = new OutgoingPacket(9, 7);

	public static void releaseFlags(int dummy) {
		blend1 = null;
		blend2 = null;
		blend4 = null;
		outgoingPacket = null;
		if (dummy != 4) {
			blendB1 = null;
		}
		blendB1 = null;
		blendB2 = null;
		blendB4 = null;
		blendC2 = null;
		blendC4 = null;
	}

	static int toStringCount;
	static int loadCount;
	static float unusedFloat;
}
