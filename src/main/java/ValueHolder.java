/**
 * Wraps one int given at construction and returns it from getValue; the name argument is dropped.
 * toString always throws, and getValue with any argument other than 17903 also nulls the static
 * outgoingPacket.
 */
final class ValueHolder {
	static int counter = 0;
	int value;
	static int getValueCallCount;
	static OutgoingPacket outgoingPacket = new OutgoingPacket(44, 4);
	static int toStringCount;
	final int getValue(int i) {
		getValueCallCount++;
		if (i != 17903) {
			clearOutgoingPacket((byte) -21);
		}
		return value;
	}

	public final String toString() {
		toStringCount++;
		throw new IllegalStateException();
	}

	public static void clearOutgoingPacket(byte i) {
		outgoingPacket = null;
		if (i != 86) {
			clearOutgoingPacket((byte) 86);
		}
	}

	ValueHolder(String name, int i) {
		value = i;
	}
}
