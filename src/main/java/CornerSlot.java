/**
 * Material slot 7: additive (glows); also holds the sprite id of the menu frame top.
 */
final class CornerSlot extends MaterialSlot {
	static int spriteIdA;

	CornerSlot(AcceleratedToolkit toolkit) {
		// It has the same flags as slot 3; only the additive blend sets it apart.
		super(toolkit, false, false, BlendFunction.ADDITIVE);
	}
}
