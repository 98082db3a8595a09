/**
 * Holds the shared incoming packet descriptor built from 27 and -2.
 */
final class OpcodeHolder13 {
	static IncomingPacket incomingOpcode = new IncomingPacket(27, -2);
}
