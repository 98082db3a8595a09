/**
 * Holds the shared incoming packet descriptor built from 0 and -2.
 */
final class OpcodeHolder2 {
	static IncomingPacket incomingOpcode = new IncomingPacket(0, -2);
}
