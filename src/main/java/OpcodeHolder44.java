/**
 * Holds the shared incoming packet descriptor built from 95 and -2.
 */
final class OpcodeHolder44 {
	static IncomingPacket incomingOpcode = new IncomingPacket(95, -2);
}
