/** The packet sent every game tick, with no payload. */
final class FrameOpcodes {
	static OutgoingPacket frameOpcode = new OutgoingPacket(3, 0);
}
