/**
 * Holds two shared IncomingPacket instances, built with 108 and 116, both with -2.
 */
final class DisplayTargetSub3 {
	static IncomingPacket incomingOpcode = new IncomingPacket(108, -2);
	static IncomingPacket secondIncomingOpcode = new IncomingPacket(116, -2);
}
