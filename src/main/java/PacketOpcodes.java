/** A start index (short). */
final class PacketOpcodes {
	static OutgoingPacket valueOpcode = new OutgoingPacket(16, 2);
}
