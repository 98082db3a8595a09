/**
 * Holds the shared incoming packet descriptor built from 22 and -2.
 */
final class OpcodeHolder11 {
	static IncomingPacket incomingOpcode = new IncomingPacket(22, -2);
}
