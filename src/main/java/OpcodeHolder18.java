/**
 * Holds the shared incoming packet descriptor built from 33 and -2.
 */
final class OpcodeHolder18 {
	static IncomingPacket incomingOpcode = new IncomingPacket(33, -2);
}
