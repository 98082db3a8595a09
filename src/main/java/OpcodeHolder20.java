/**
 * Holds the shared incoming packet descriptor built from 36 and -2.
 */
final class OpcodeHolder20 {
	static IncomingPacket incomingOpcode = new IncomingPacket(36, -2);
}
