final class OpcodeHolder34 {
	static IncomingPacket incomingOpcode = new IncomingPacket(64, -2);
}
