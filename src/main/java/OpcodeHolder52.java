final class OpcodeHolder52 {
	static IncomingPacket incomingOpcode = new IncomingPacket(113, -2);
}
