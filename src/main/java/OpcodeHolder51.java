/**
 * Holds the shared incoming packet descriptor built from 107 and -2.
 */
final class OpcodeHolder51 {
	static IncomingPacket incomingOpcode = new IncomingPacket(107, -2);
}
