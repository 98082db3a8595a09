/**
 * Holds the shared incoming packet descriptor built from 6 and -2.
 */
final class OpcodeHolder5 {
	static IncomingPacket incomingOpcode = new IncomingPacket(6, -2);
}
