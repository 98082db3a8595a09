/**
 * Holds the shared incoming packet descriptor built from 5 and -2.
 */
final class OpcodeHolder4 {
	static IncomingPacket incomingOpcode = new IncomingPacket(5, -2);
}
