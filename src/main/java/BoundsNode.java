/*
 * Keeps two inclusive rectangles per node, a primary one and an alternate one, tied to an owner,
 * and reports whether a point lies in either. Every bound starts inverted, with min at
 * Integer.MAX_VALUE and max at Integer.MIN_VALUE, so a fresh node contains no point until its
 * fields are set. The static helpers count their own calls.
 */
import java.lang.reflect.Method;

final class BoundsNode extends LinkedNode {
	BoundsOwner owner;

	int minY = Integer.MAX_VALUE;

	static int[] cachedInts;

	int maxY = Integer.MIN_VALUE;

	int minX = Integer.MAX_VALUE;

	static ChatHistoryManager chatHistoryManager = new ChatHistoryManager();

	static int containsCount;

	static int nextIdCount;

	int altMinX;

	int maxX;

	static int cpuDetectCount;

	int altMaxY;

	static IncomingPacket incomingOpcode = new IncomingPacket(113, 8);

	int altMinY;

	static int minDiffCount;

	static int flagCheckCount;

	static OutgoingPacket outgoingOpcode = new OutgoingPacket(0, 8);

	static byte[][] cachedBytes;

	final boolean inRegion(byte flag, int x, int y) {
		containsCount++;
		// Bounds are inclusive on both ends: with minX 0 and maxX 10, x = 10 still matches.
		if (minY <= y && y <= maxY && minX <= x && x <= maxX)
			return true;
		if (flag != 91)
			nextSequenceId(-43);
		if (altMinY <= y && y <= altMaxY && altMinX <= x && altMaxX >= x)
			return true;
		return false;
	}

	public static void clearCachedData(int i) {
		if (i != 16416)
			clearCachedData(16416);
		cachedBytes = null;
		incomingOpcode = null;
		outgoingOpcode = null;
		cachedInts = null;
		chatHistoryManager = null;
	}

	static final int nextSequenceId(int i) {
		if (i >= -69)
			return 20;
		nextIdCount++;
		return IdSequence.unusedStartCounter++;
	}

	int altMaxX;

	static final int minDifference(byte b, int indexA, int indexB, byte[] flags, int[] starts, byte[][] shadesA, byte[][] shadesB, int[] spans) {
		minDiffCount++;
		int startA = starts[indexA];
		int endA = startA + spans[indexA];
		int startB = starts[indexB];
		int endB = startB + spans[indexB];
		// The shared range is [larger start, smaller end): with starts 2 and 5 and spans 6 and 4
		// it is [5, 8), read from offset 3 in A and offset 0 in B. If the spans do not overlap,
		// the loop is skipped and the result is minus the smaller flag.
		int lo = startA;
		if (startB > startA)
			lo = startB;
		int hi = endA;
		int divisorCheck = -54 % ((b - -50) / 63);
		if (endA > endB)
			hi = endB;
		int minValue = flags[indexA] & 0xff;
		if (minValue > (flags[indexB] & 0xff))
			minValue = flags[indexB] & 0xff;
		byte[] rowA = shadesA[indexA];
		byte[] rowB = shadesB[indexB];
		int offsetA = lo + -startA;
		int offsetB = -startB + lo;
		for (int x = lo; x < hi; x++) {
			int sum = rowA[offsetA++] + rowB[offsetB++];
			if (sum < minValue)
				minValue = sum;
		}
		return -minValue;
	}

	static final boolean hasFlag0x800(int flags, byte b, int extra) {
		flagCheckCount++;
		if (b <= 12)
			detectCpuCount((byte) 87);
		if ((flags & 0x800) == 0)
			return false;
		return true;
	}

	static final void detectCpuCount(byte b) {
		cpuDetectCount++;
		if (b > -50)
			incomingOpcode = null;
		try {
			// The Runtime class is looked up once and kept in runtimeClass. Any failure leaves
			// DebugFlag.scaleMultiplier unchanged.
			Method method = (runtimeClass != null ? runtimeClass : (runtimeClass = loadClassByName("java.lang.Runtime"))).getMethod("availableProcessors");
			if (method != null) {
				try {
					DebugFlag.scaleMultiplier = ((Integer) method.invoke(Runtime.getRuntime())).intValue();
				} catch (Throwable e) {
				}
			}
		} catch (Exception e) {
		}
	}

	static Class runtimeClass;

	BoundsNode(BoundsOwner owner) {
		altMinX = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		altMaxY = Integer.MIN_VALUE;
		altMinY = Integer.MAX_VALUE;
		altMaxX = Integer.MIN_VALUE;
		this.owner = owner;
	}

	static Class loadClassByName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
