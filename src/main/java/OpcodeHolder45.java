/**
 * Holds the shared incoming packet descriptor built from 97 and -2.
 */
final class OpcodeHolder45 {
	static IncomingPacket incomingOpcode = new IncomingPacket(97, -2);
}
