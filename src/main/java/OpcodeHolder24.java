/**
 * Holds the shared incoming packet descriptor built from 43 and -2.
 */
final class OpcodeHolder24 {
	static IncomingPacket incomingOpcode = new IncomingPacket(43, -2);
}
