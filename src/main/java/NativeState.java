/** Transform matrix held by the native sw3d library (its RenderSurface). */
final class NativeState extends RenderSurface implements NativeObject {
	/**
	 * Never assigned by Java code; nonzero marks a live native transform.
	 */
	long nativeid;

	NativeState() {
		// The native state is created on construction, so every instance, including copies, owns
		// its own handle.
		init();
	}

	private final native void init();
	@Override final native void S(int angle);
	@Override final native void GA(int x, int y, int z);
	@Override final native void la(RenderSurface other);
	@Override final native void G(int x, int y, int z);
	@Override final native void XA(int angle);
	@Override final native void R(int x, int y, int z, int[] out);
	@Override final native void ra(int angle);
	@Override final native void a(int angle);
	@Override final native void pa(int x, int y, int z, int pitch, int yaw, int roll);
	@Override final native void P(int angle);
	@Override final native void writeRegion(int x, int y, int z, int[] out);
	@Override final native void O(int[] values);
	@Override final native void Y();
	@Override public final native void H(boolean flag);

	@Override
	final RenderSurface copySurface() {
		// Builds a fresh native state, then passes this object to the new state's la as its
		// source.
		NativeState copy = new NativeState();
		copy.la(this);
		return copy;
	}

	@Override
	protected final void finalize() {
		if (nativeid != 0L) CallbackQueue.submit((byte) 89, this);
	}
}
