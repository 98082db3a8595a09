/**
 * Holds the shared incoming packet descriptor built from 20 and -2.
 */
final class OpcodeHolder10 {
	static IncomingPacket incomingOpcode = new IncomingPacket(20, -2);
}
