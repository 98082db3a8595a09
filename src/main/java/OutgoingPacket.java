/**
 * An outgoing packet kind: its opcode and its size (a byte count, -1 for a byte-sized and -2 for a
 * short-sized variable length). Also holds raster clip bounds read by the 2D drawing code.
 */
final class OutgoingPacket {
	static int clipLeft;
	static int clipMinX;
	static int minX;
	static int minY;
	static int unused;
	static int queued;
	private final int opcode;
	final int size;

	/**
	 * size follows the rule in the class comment. When it is 0 or more, the writer must write
	 * exactly that many bytes after the opcode.
	 */
	OutgoingPacket(int opcode, int size) {
		this.opcode = opcode;
		this.size = size;
	}

	final int getOpcode() {
		return opcode;
	}
}
