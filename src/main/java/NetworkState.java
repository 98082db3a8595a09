/**
 * Holds static networking state: a pending count, the last incoming packet, an outgoing packet, 14
 * slots, a stream buffer built with 5000 and a set of display mode flags, which shutdown sets to
 * null.
 */
final class NetworkState {
	static int pending;
	static IncomingPacket lastOpcode;
	static int packetCount = 0;
	static OutgoingPacket packet = new OutgoingPacket(69, -1);
	static SlotEntry[] slots = new SlotEntry[14];
	static PacketStreamBuffer buffer = new PacketStreamBuffer(5000);
	static DisplayModeFlags modeFlags = new DisplayModeFlags("WTRC", 1);

	public static void shutdown(int dummy) {
		buffer = null;
		if (dummy >= -42)
			shutdown(-68);
		packet = null;
		modeFlags = null;
		slots = null;
	}
}
