/**
 * Holds two shared incoming packet descriptors, built from 31 and 112, both with -2.
 */
final class OpcodeHolder16 {
	static IncomingPacket incomingOpcode = new IncomingPacket(31, -2);
	static IncomingPacket secondIncomingOpcode = new IncomingPacket(112, -2);
}
