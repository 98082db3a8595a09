/**
 * Holds a packet cache and an outgoing packet descriptor; clearState nulls both whatever its
 * argument.
 */
final class PacketHolder {
	static PacketCache cache;
	static OutgoingPacket outgoingOpcode;

	public static void clearState(int i) {
		if (i != 24)
			cache = null;
		cache = null;
		PacketHolder.outgoingOpcode = null;
	}

	static {
		PacketHolder.outgoingOpcode = new OutgoingPacket(24, 8);
	}
}
