final class OpcodeHolder8 {
	/** Sprite group id in index 8. */
	static int spriteFileId;
	static IncomingPacket incomingOpcode = new IncomingPacket(9, -2);
}
