/**
 * Holds the shared incoming packet descriptor built from 94 and -2.
 */
final class OpcodeHolder43 {
	static IncomingPacket incomingOpcode = new IncomingPacket(94, -2);
}
