final class ConfigKeyTableI {
	static OpcodeCache idx9;
	static IncomingPacket incomingOpcode = new IncomingPacket(82, -2);
}
