/** A definition of config group 5 (SpriteCache.loadData): its params (opcode 249, as in the other definitions). */
final class DefinitionNode {
	HashTable paramTable;

	final void decode(int check, StreamBuffer buffer) {
		// Opcode 0 ends the definition; an opcode other than 249 reads no data.
		for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
			if (opcode == 249) {
				paramTable = decodeParams(paramTable, buffer);
			}
		}
	}

	/**
	 * Reads one opcode 249 block into paramTable (made, sized by the first block, when null; a later
	 * block adds to it): count, then a type byte (1 a string, else an int), a 3-byte key and the value.
	 */
	static HashTable decodeParams(HashTable paramTable, StreamBuffer buffer) {
		int count = buffer.readUnsignedByte();
		if (paramTable == null) {
			// Sized from the count of the first block only.
			paramTable = new HashTable(OpcodeTable47.capacityFor((byte) -127, count));
		}
		for (int i = 0; i < count; i++) {
			boolean isString = buffer.readUnsignedByte() == 1;
			// The key is three bytes, so it ranges over 0..16777215.
			int key = buffer.readMedium(120);
			paramTable.put(key, -1, isString ? (LinkedNode) new StringNode(buffer.readString()) : new IntegerNode(buffer.readInt()));
		}
		return paramTable;
	}
}
