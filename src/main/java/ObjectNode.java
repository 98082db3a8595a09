// a ground item pile; uid packs its absolute x (bits 0-13) and y (bits 14-27)
final class ObjectNode extends LinkedNode {
	/**
	 * With x 3200 and y 3200, uid = 3200 | 3200 << 14 = 52432000.
	 */
	static int drawCount;
}
