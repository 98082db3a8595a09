/**
 * Sprite id of the bottom corner of the menu frame.
 */
final class NodeDeque {
	/**
	 * Zero until a sprite id is assigned.
	 */
	static int spriteIdC;
}
