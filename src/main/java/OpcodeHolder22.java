/**
 * Holds the shared incoming packet descriptor built from 38 and -2.
 */
final class OpcodeHolder22 {
	static IncomingPacket incomingOpcode = new IncomingPacket(38, -2);
}
