/**
 * Holds the shared incoming packet descriptor built from 24 and -2.
 */
final class OpcodeHolder12 {
	static IncomingPacket incomingOpcode = new IncomingPacket(24, -2);
}
