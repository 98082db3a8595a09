/**
 * Holds the shared incoming packet descriptor built from 85 and -2.
 */
final class OpcodeHolder37 {
	static IncomingPacket incomingOpcode = new IncomingPacket(85, -2);
}
