/*
 * Holds a jaclib NativeHeap sized by the constructor argument and releases it through
 * releaseHeapChecked. The static IncomingPacket and int array are cleared by clearStaticState.
 */
import jaclib.memory.heap.NativeHeap;

final class SecondaryNativeHeap extends ConfigKeyTableAA {
    NativeHeap nativeHeap;
    static int idleCount;
    static IncomingPacket incomingOpcode = new IncomingPacket(52, 0);
    static int[] reservedInts = new int[8];
    static int releaseCount;
    static int flags = 0;
    static int reserved;

    public static void clearStaticState(int dummy) {
        // A dummy of 34 or less recurses once with 35, and both calls then null the two static
        // fields.
        if (dummy <= 34)
            clearStaticState(35);
        incomingOpcode = null;
        reservedInts = null;
    }

    final void releaseHeapChecked(int dummy) {
        releaseCount++;
        // Throws ArithmeticException when the divisor works out to zero
        int d = dummy - 73;
        int k = d / 49;
        // For example dummy 200 gives d 127 and k 2, so this line passes and b() runs, while dummy
        // 73 gives k 0 and b() is never reached.
        int l = -114 / k;
        nativeHeap.b();
    }

    SecondaryNativeHeap(int i) {
        nativeHeap = new NativeHeap(i);
    }
}
