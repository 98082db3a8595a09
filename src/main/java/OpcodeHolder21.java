/**
 * Holds the shared incoming packet descriptor built from 37 and -2.
 */
final class OpcodeHolder21 {
	static IncomingPacket incomingOpcode = new IncomingPacket(37, -2);
}
