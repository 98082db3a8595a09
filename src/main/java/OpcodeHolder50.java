final class OpcodeHolder50 {
	static IncomingPacket incomingOpcode = new IncomingPacket(106, -2);
}
