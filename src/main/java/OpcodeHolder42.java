/**
 * Holds the shared incoming packet descriptor built from 93 and -2.
 */
final class OpcodeHolder42 {
	static IncomingPacket incomingOpcode = new IncomingPacket(93, -2);
}
