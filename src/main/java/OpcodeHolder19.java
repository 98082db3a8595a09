final class OpcodeHolder19 {
	static IncomingPacket incomingOpcode = new IncomingPacket(35, -2);
	static IncomingPacket secondIncomingOpcode = new IncomingPacket(67, -2);
}
