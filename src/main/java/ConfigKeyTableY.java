final class ConfigKeyTableY {
	static OpcodeCache idx29;
	static IncomingPacket incomingOpcode = new IncomingPacket(115, -2);
	static InterfaceDefinition staleInterface;
	static int unusedCounter;
}
