/**
 * Holds two shared incoming packet descriptors, built from 44 and 104, both with -2.
 */
final class OpcodeHolder25 {
	static IncomingPacket incomingOpcode = new IncomingPacket(44, -2);
	static IncomingPacket secondIncomingOpcode = new IncomingPacket(104, -2);
}
