final class SecondOpcodeHolder {
	/** The packet read before the last one (for error reports). */
	static IncomingPacket secondLastOpcode;
}
