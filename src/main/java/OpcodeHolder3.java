final class OpcodeHolder3 {
	static IncomingPacket incomingOpcode = new IncomingPacket(4, -2);
}
