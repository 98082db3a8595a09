final class OpcodeTable23 {
	static IncomingPacket incomingOpcode = new IncomingPacket(25, -2);
	static IncomingPacket secondIncomingOpcode = new IncomingPacket(78, -2);
	// the menu cursor of the "use ... ->" target mode
	static int targetCursor = -1;
}
