/**
 * Holds the shared incoming packet descriptor built from 28 and -2.
 */
final class OpcodeHolder14 {
	static IncomingPacket incomingOpcode = new IncomingPacket(28, -2);
}
