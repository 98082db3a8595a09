/**
 * An incoming packet kind: its opcode and its size (a byte count, -1 for a byte-sized and -2 for a
 * short-sized variable length).
 */
final class IncomingPacket {
	static ObjectDefinitionLoader objectLoader;
	final int opcode;
	final int size;

	IncomingPacket(int opcode, int size) {
		this.opcode = opcode;
		this.size = size;
	}
}
