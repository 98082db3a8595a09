/**
 * Holds the shared incoming packet descriptor built from 49 and -2.
 */
final class OpcodeHolder27 {
	static IncomingPacket incomingOpcode = new IncomingPacket(49, -2);
}
