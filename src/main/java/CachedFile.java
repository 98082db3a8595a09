/**
 * A param type from config archive 11: its value type and default. Also holds the model queue
 * of the tile walk and draws the hint icons of the minimap.
 */
final class CachedFile {
	static IncomingPacket incomingOpcode = new IncomingPacket(16, -2);
	// models the tile walk queued this frame, in draw order
	static ModelQueue queue = new ModelQueue();

	private char type;
	int intValue;
	String stringValue;
	/**
	 * Members-only unless opcode 4 appears.
	 */
	boolean membersOnly = true;

	final void decode(int guard, StreamBuffer buffer) {
		// Opcode 0 ends the definition. Opcodes 1, 2, 4 and 5 are the only ones read.
		for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
			// type holds the raw byte as a char, and 's' marks a string param.
			if (opcode == 1)
				type = (char) buffer.readUnsignedByte();
			else if (opcode == 2)
				intValue = buffer.readInt();
			else if (opcode == 4)
				membersOnly = false;
			else if (opcode == 5)
				stringValue = buffer.readString();
		}
	}

	/**
	 * Only 's' is a string type; its default is in stringValue.
	 */
	final boolean isStringValue(int guard) {
		return type == 's';
	}

	// draws map icon iconId at (dx, dy) from the minimap centre, at its edge when farther out
	static final void drawMapIcon(int dy, int guard, CacheBase mask, InterfaceDefinition definition,
			DisplayTarget target, int iconId, int dx, int x, int y) {
		ConfigKeyTableG.drawMinimapIcon((byte) -1, dx, definition, x, mask, iconId, Long.MAX_VALUE, dy, y);
	}
}
