/**
 * Holds the shared incoming packet descriptor built from 86 and -2.
 */
final class OpcodeHolder38 {
	static IncomingPacket incomingOpcode = new IncomingPacket(86, -2);
}
