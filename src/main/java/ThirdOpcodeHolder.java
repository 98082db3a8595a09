final class ThirdOpcodeHolder {
	/** The packet read before SecondOpcodeHolder's (for error reports). */
	static IncomingPacket thirdLastOpcode;
}
