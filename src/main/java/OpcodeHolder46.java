/**
 * Holds the shared incoming packet descriptor built from 100 and -2.
 */
final class OpcodeHolder46 {
	static IncomingPacket incomingOpcode = new IncomingPacket(100, -2);
}
