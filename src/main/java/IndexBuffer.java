import jaclib.memory.Buffer;

/**
 * A device index buffer of either hardware toolkit. resize sets the size in indices of the
 * buffer's format (growing the storage when needed); map hands out its memory until flush.
 */
interface IndexBuffer {
	int getSize(byte check);

	BlendMode getFormat(byte check);

	void resize(int count, int check);

	/**
	 * Write through the returned memory only before flush is called.
	 */
	Buffer map(boolean discard, byte check);

	boolean flush(boolean check);

	void deleteBuffer(byte check);
}
