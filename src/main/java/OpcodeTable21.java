/**
 * Holds the shared incoming packet descriptor built from 23 and -2.
 */
final class OpcodeTable21 {
	static IncomingPacket incomingOpcode = new IncomingPacket(23, -2);
}
