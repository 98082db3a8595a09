/**
 * Holds the shared incoming packet descriptor built from 46 and -2.
 */
final class OpcodeHolder26 {
	static IncomingPacket incomingOpcode = new IncomingPacket(46, -2);
}
