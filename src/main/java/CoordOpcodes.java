/** The reported position: plane << 28 | x << 14 | y (int 1). */
final class CoordOpcodes {
	/**
	 * x and y must each fit in 14 bits, or they run into the next field; e.g. plane 1, x 3200, y
	 * 3200 packs as 1 << 28 | 3200 << 14 | 3200.
	 */
	static OutgoingPacket coords = new OutgoingPacket(15, 4);
}
