final class OpcodeHolder28 {
	/** Sprite group id in index 8. */
	static int reserved;
	static IncomingPacket incomingOpcode = new IncomingPacket(52, -2);
}
