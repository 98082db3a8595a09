/**
 * Holds the shared incoming packet descriptor built from 63 and -2.
 */
final class OpcodeTable55 {
	static IncomingPacket incomingOpcode = new IncomingPacket(63, -2);
}
