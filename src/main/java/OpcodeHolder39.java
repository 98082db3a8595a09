final class OpcodeHolder39 {
	static IncomingPacket incomingOpcode = new IncomingPacket(89, -2);
}
