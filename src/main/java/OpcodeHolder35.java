final class OpcodeHolder35 {
	static IncomingPacket incomingOpcode = new IncomingPacket(68, -2);
}
