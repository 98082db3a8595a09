/** Key presses of the tick: a length byte, then per key its code (byte) and time delta (short). */
final class KeyOpcodes {
	/**
	 * Size -1: variable length with a one-byte length, as the class comment describes.
	 */
	static OutgoingPacket keyEvents = new OutgoingPacket(10, -1);
}
