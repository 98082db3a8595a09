/**
 * Material slot 3: textured, unlit.
 */
final class DirectSlot extends MaterialSlot {
	DirectSlot(AcceleratedToolkit toolkit) {
		super(toolkit, false, false, null);
	}
}
