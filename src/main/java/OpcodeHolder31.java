/**
 * Holds two shared incoming packet descriptors, built from 59 and 71, both with -2.
 */
final class OpcodeHolder31 {
	static IncomingPacket incomingOpcode = new IncomingPacket(59, -2);
	static IncomingPacket secondIncomingOpcode = new IncomingPacket(71, -2);
}
