/**
 * Holds the shared incoming packet descriptor built from 114 and -2.
 */
final class OpcodeHolder53 {
	static IncomingPacket incomingOpcode = new IncomingPacket(114, -2);
}
