/**
 * Wraps a native handle owned by a GlToolkit. When the object is finalized, the handle is passed
 * back through the toolkit's releaseResource.
 */
final class GlResourceHandle {
	long handle;
	static long staticHandle;
	static int flagTestCalls;
	private GlToolkit target;
	static byte[] flagTable;
	static int spareValue;
	static int finalizeCalls;

	static {
		flagTable = new byte[] {2, 0, 0, 2, 0, 0, 0, 4, 4};
		staticHandle = 0L;
	}

	@Override
	protected final void finalize() throws Throwable {
		target.releaseResource(handle, -31441);
		finalizeCalls++;
		super.finalize();
	}

	public static void releaseStatics(int token) {
		flagTable = null;
		if (token != -16013) {
			testBit8(89, -112, (byte) 16);
		}
	}

	static final boolean testBit8(int unusedA, int bits, byte reset) {
		flagTestCalls++;
		if (reset != -56) {
			releaseStatics(-128);
		}
		// True only when bit 0x100 of bits is set.
		if ((bits & 0x100) == 0) {
			return false;
		}
		return true;
	}

	GlResourceHandle(GlToolkit target, long handle, int flags) {
		this.target = target;
		this.handle = handle;
	}
}
