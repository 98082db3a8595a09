/** A mouse press: time delta and right-button bit (short A), then x << 16 | y (int 1). */
final class MouseOpcodes {
	/**
	 * One shared packet definition used for every mouse press.
	 */
	static OutgoingPacket mouseClick = new OutgoingPacket(8, 6);
}
