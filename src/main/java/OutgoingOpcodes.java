/**
 * Outgoing packets with no number shown in the tree. Numbers 21 and 22 are chosen from those no
 * other packet uses; the sizes are what the writers after createPacket write.
 */
final class OutgoingOpcodes {
	/** TransformMatrix.sendSwapComponents: int, short, shortA, LE int, LE shortA, LE short = 16 bytes. */
	static OutgoingPacket swapComponentsOpcode = new OutgoingPacket(21, 16);
	/** LayeredModelTarget.flushPending: opcode only, no payload. */
	static OutgoingPacket pendingFlush = new OutgoingPacket(22, 0);
}
