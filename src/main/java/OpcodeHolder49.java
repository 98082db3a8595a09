final class OpcodeHolder49 {
	static IncomingPacket incomingOpcode = new IncomingPacket(103, -2);
}
