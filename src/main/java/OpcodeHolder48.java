/**
 * Holds the shared incoming packet descriptor built from 102 and -2.
 */
final class OpcodeHolder48 {
	static IncomingPacket incomingOpcode = new IncomingPacket(102, -2);
}
