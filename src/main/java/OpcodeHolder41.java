/**
 * Holds the shared incoming packet descriptor built from 91 and -2.
 */
final class OpcodeHolder41 {
	static IncomingPacket incomingOpcode = new IncomingPacket(91, -2);
}
