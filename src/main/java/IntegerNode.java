/** Int value kept in a HashTable. */
final class IntegerNode extends LinkedNode {
	static OpcodeCache idx15;
	static short extent;
	static OutgoingPacket commandOpcode = new OutgoingPacket(17, -1);
	static int mapSizeIndex;
	int value;

	IntegerNode(int value) {
		this.value = value;
	}
}
