/**
 * Holds the shared incoming packet descriptor built from 39 and -2.
 */
final class OpcodeHolder23 {
	static IncomingPacket incomingOpcode = new IncomingPacket(39, -2);
}
