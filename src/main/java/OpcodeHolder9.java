final class OpcodeHolder9 {
	static IncomingPacket incomingOpcode = new IncomingPacket(11, -2);
	static IncomingPacket secondIncomingOpcode = new IncomingPacket(41, -2);
	static IncomingPacket thirdIncomingOpcode = new IncomingPacket(62, -2);
}
