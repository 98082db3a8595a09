/**
 * The elements of one vertex stream, in the order they lie in each vertex (and the holder of the
 * index-0 archive).
 */
final class ConfigKeyTable {
	/** The index-0 archive, opened by the loading stages. */
	static OpcodeCache idx0;

	private final VertexElementType[] elements;

	ConfigKeyTable(VertexElementType[] elements) {
		this.elements = elements;
	}

	/**
	 * Valid indices for getElement are 0 to this count minus 1.
	 */
	final int getCount(int check) {
		return elements.length;
	}

	final VertexElementType getElement(byte check, int index) {
		return elements[index];
	}

	/** Bytes per vertex of the stream. */
	final int getStride() {
		// Example: elements of 12 and 4 bytes give a stride of 16.
		int stride = 0;
		for (VertexElementType element : elements)
			stride += element.size;
		return stride;
	}

	/**
	 * Sends a console command (the command packet, opcode 17): the flags byte carries automatic
	 * (1, e.g. the teleport key) and the caller's flag (2).
	 */
	static final void sendCommandPacket(boolean automatic, String command, int guard, boolean flag) {
		// Both bits can be set at once: automatic and flag together give 3.
		ClientActionSender.sendNamedCommand(360, command, (automatic ? 1 : 0) | (flag ? 2 : 0));
	}

	/** Game ticks counted by update (called once per tick by the game loop, GlArrayBuffer). */
	static int ticks;

	static final void update(int guard) {
		// The int wraps to negative after 2^31 - 1 ticks.
		ticks++;
	}
}
