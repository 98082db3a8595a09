/**
 * Holds the shared incoming packet descriptor built from 7 and -2.
 */
final class OpcodeHolder6 {
	static IncomingPacket incomingOpcode = new IncomingPacket(7, -2);
}
