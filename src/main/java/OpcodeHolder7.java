/**
 * Holds the shared incoming packet descriptor built from 8 and -2.
 */
final class OpcodeHolder7 {
	static IncomingPacket incomingOpcode = new IncomingPacket(8, -2);
}
