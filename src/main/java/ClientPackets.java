final class ClientPackets {
	/** Focus gained (1) or lost (0): one byte. */
	static OutgoingPacket focusChanged = new OutgoingPacket(12, 1);
	/** Ticks left before the camera packet may be sent again. */
	static int zeroValue;
}
