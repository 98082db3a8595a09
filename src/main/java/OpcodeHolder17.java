/**
 * Holds the shared incoming packet descriptor built from 32 and -2.
 */
final class OpcodeHolder17 {
	static IncomingPacket incomingOpcode = new IncomingPacket(32, -2);
}
