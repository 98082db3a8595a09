/**
 * Abstract queue base. Each instance owns parallel 5000-slot arrays of byte codes and objects,
 * with write and read indexes starting at 0, which BufferedCommandQueue uses as a ring buffer.
 */
abstract class CommandQueue {
	byte[] codes;
	Object[] objects;
	volatile int stateA;
	volatile int stateB;
	int writeIndex;
	int readIndex;
	static OutgoingPacket outgoingPacket;
	static int sentinel;
	static int divideCallCount;

	static {
		sentinel = -1;
		outgoingPacket = new OutgoingPacket(5, 4);
	}

	abstract void resetCounters(int mode);

	abstract void enqueueComponent(SceneRenderer renderer, int checkStatus,
			boolean isVisible, int index);

	abstract void enqueueByte(boolean mode, int value);

	abstract void prependDetach(SceneTile tile, int index);

	abstract void flush(boolean mode);

	abstract void enqueueDetach(int index, SceneTile tile);

	abstract void enqueueAttach(SceneTile tile, int index);

	abstract void setFlag(boolean isVisible, int index);

	static final int divideTowardZero(int divisor, byte check, int dividend) {
		if (check != 102) {
			return 41;
		}
		divideCallCount++;
		// With check 102, a negative dividend gets 1 added before the division and 1 subtracted
		// after, which gives floor division for a positive divisor. For example, -7 by 2 gives
		// -6/2 - 1 = -4, while 7 by 2 gives 3; any other check returns 41.
		int sign = dividend >>> 31;
		return (dividend - -sign) / divisor + -sign;
	}

	public static void clearOutgoingPacket(byte i) {
		outgoingPacket = null;
		if (i >= -59) {
			divideTowardZero(110, (byte) -97, 109);
		}
	}

	public CommandQueue() {
		objects = new Object[5000];
		codes = new byte[5000];
		writeIndex = 0;
		readIndex = 0;
		stateB = 0;
		stateA = 0;
	}
}
