final class OpcodeTable51 {
	/** Scratch for FileCache: one 520-byte block (8-byte header and 512 data bytes). */
	static byte[] sharedBuffer = new byte[520];
	static IncomingPacket incomingOpcode = new IncomingPacket(57, -2);
	static KeyedCache cache = new KeyedCache(64);
}
