final class OpcodeHolder15 {
	static IncomingPacket incomingOpcode = new IncomingPacket(29, -2);
}
