/**
 * Reads a child entry, an unsigned short id from the buffer plus its definition looked up through
 * FrameHost.frameSetter; either method can also clear the shared static flagTable.
 */
final class EntryDecoder {

	static byte[] flagTable = { 0, 4, 4, 8, 0, 0, 8, 0, 0 };
	static int readCallCount;

	static final InterfaceChildIterator readDefinition(byte level, StreamBuffer buffer) {
		readCallCount++;
		InterfaceChildIterator child = new InterfaceChildIterator();
		child.id = buffer.readUnsignedShort();
		if (level != 0) {
			flagTable = null;
		}
		child.definition = FrameHost.frameSetter.getDefinition(27993, child.id);
		return child;
	}

	public static void clearFlagTable(byte level) {
		flagTable = null;
		if (level != 0) {
			readDefinition((byte) -53, null);
		}
	}
}
