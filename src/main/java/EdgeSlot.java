/**
 * Material slot 6: alpha tested, unlit; also holds the right side piece of the menu frame.
 */
final class EdgeSlot extends MaterialSlot {
	static Sprite edgeSprite;

	EdgeSlot(AcceleratedToolkit toolkit) {
		super(toolkit, false, true, null);
	}
}
