/**
 * Holds values decoded from a byte stream of opcode-tagged attributes: decode reads opcodes until
 * a zero, and decodeAttribute fills a value or array for each known opcode. linkNode is a separate
 * helper that splices a node into a doubly linked list.
 */
final class ListDefinition {

	int shortValue = -1;
	int shortArray[];
	int uByteValue = -1;

	static int parseCount = 0;

	private final void decodeAttribute(int dummy, StreamBuffer buffer, int opcode) {
		if (dummy == -4) {
			if (opcode == 1) {
				shortValue = buffer.readUnsignedShort();
			} else if (opcode == 2) {
				// Opcode 2 reads a one-byte count, so the array holds at most 255 unsigned shorts.
				shortArray = new int[buffer.readUnsignedByte()];
				for (int i = 0; i < shortArray.length; i++) {
					shortArray[i] = buffer.readUnsignedShort();
				}
			} else if (opcode == 3) {
				uByteValue = buffer.readUnsignedByte();
			}
			decodeCount++;
		}

	}

	static int decodeCount = 0;

	/**
	 * Reads attribute opcodes until a zero opcode ends the definition.
	 * 
	 * @param buffer buffer holding the encoded definition
	 */
	final void decode(StreamBuffer buffer, int dummy) {
		parseCount++;
		while (true) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0) {
				if (dummy >= -6) {
					shortArray = null;
				}
				break;
			}
			decodeAttribute(-4, buffer, opcode);
		}
	}

	static int unusedCount = 0;

	static int spareCount = 0;

	static int linkCount = 0;

	/**
	 * Places first just before second, unlinking first if it is already in a list. first.previous
	 * is copied from second before the neighbours are rewired to point at first.
	 */
	static final void linkNode(LinkedNode first, LinkedNode second, int dummy) {
		linkCount++;
		if (first.previous != null) {
			first.unlink(30604);
		}
		first.next = second;
		first.previous = second.previous;
		first.previous.next = first;
		if (dummy != -1) {
			linkNode(null, null, 120);
		}
		first.next.previous = first;

	}

	public ListDefinition() {
	}

}
