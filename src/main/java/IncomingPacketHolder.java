/**
 * Holds one shared IncomingPacket reference, an opcode and size pair.
 */
final class IncomingPacketHolder {
	static IncomingPacket currentIncommingOpcode;
}
