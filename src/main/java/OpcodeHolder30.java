final class OpcodeHolder30 {
	static IncomingPacket incomingOpcode = new IncomingPacket(58, -2);
}
