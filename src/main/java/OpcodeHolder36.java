/**
 * Holds the npc update packet descriptor (read by NpcUpdate), built from 84 and -2.
 */
final class OpcodeHolder36 {
	static IncomingPacket incomingOpcode = new IncomingPacket(84, -2);
}
