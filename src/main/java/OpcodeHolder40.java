/**
 * Holds the shared incoming packet descriptor built from 90 and -2.
 */
final class OpcodeHolder40 {
	static IncomingPacket incomingOpcode = new IncomingPacket(90, -2);
}
