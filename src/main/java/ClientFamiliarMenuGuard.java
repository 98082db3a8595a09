/**
 * Holds one shared incoming packet descriptor: opcode 117, size -2, meaning a short size precedes
 * the payload.
 */
final class ClientFamiliarMenuGuard {
	static IncomingPacket aIncommingOpcode = new IncomingPacket(117, -2);
}
