/** The outgoing packet buffer, the map base x and a few camera values. */
final class MapBaseX {
	/**
	 * One 5000-byte buffer shared by every outgoing packet, the login request included.
	 */
	static PacketStreamBuffer outgoing = new PacketStreamBuffer(5000);
	static int baseX;
	static int cameraZoom;
	static int minBase;
	static int roll;

	/** Allocates the map arrays for the map size setting (at load nothing is allocated yet). */
	static final void initMap(int guard) {
		IntegerNode.mapSizeIndex = -1;
		MapRegionNode.resizeMapArrays(0, ClientPreferences.sizeSetting.value);
	}

	/** One line naming the throwable and where it came from: "type: message at a.b(12) c.d(40)". */
	static final String describeThrowable(int unused, Throwable throwable) {
		StringBuilder text = new StringBuilder(throwable.toString());
		StackTraceElement[] stack = throwable.getStackTrace();
		// At most 8 frames are listed. A throwable with no stack gives just its toString.
		for (int index = 0; index < stack.length && index < 8; index++)
			text.append(index == 0 ? " at " : " ").append(stack[index].getClassName()).append('.').append(stack[index].getMethodName()).append('(').append(stack[index].getLineNumber()).append(')');
		return text.toString();
	}
}
