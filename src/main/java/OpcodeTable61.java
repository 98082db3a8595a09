/**
 * Holds the packet descriptor from 70 and -2, plus extraData (null until assigned).
 */
final class OpcodeTable61 {
	static byte[][] extraData;
	static IncomingPacket incomingOpcode = new IncomingPacket(70, -2);
}
