/**
 * Holds the shared incoming packet descriptor built from 101 and -2.
 */
final class OpcodeHolder47 {
	static IncomingPacket incomingOpcode = new IncomingPacket(101, -2);
}
