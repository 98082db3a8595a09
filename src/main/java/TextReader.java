final class TextReader {
	/**
	 * Reads a chat string: a smart byte count (at most maxLength) then the Huffman-coded bytes
	 * (Texture.huffmanCoder), decoded as windows-1252.
	 */
	static final String readString(int maxLength, StreamBuffer buffer, int check) {
		int length = buffer.readSmart(0);
		// A longer declared length is cut to maxLength, so at most maxLength bytes are decoded.
		if (length > maxLength) {
			length = maxLength;
		}
		byte[] bytes = new byte[length];
		// The return value moves position past the coded bytes consumed.
		buffer.position += Texture.huffmanCoder.decode(0, buffer.position, 4880, buffer.buffer, bytes, length);
		return new String(bytes, StreamBuffer.CHARSET);
	}
}
