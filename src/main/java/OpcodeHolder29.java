final class OpcodeHolder29 {
	static IncomingPacket incomingOpcode = new IncomingPacket(55, -2);
}
