/**
 * Holds the shared incoming packet descriptor built from 61 and -2.
 */
final class OpcodeHolder33 {
	static IncomingPacket incomingOpcode = new IncomingPacket(61, -2);
}
