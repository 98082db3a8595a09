/**
 * Material slot 1: flat, unlit, untextured colours.
 */
final class FlatSlot extends MaterialSlot {
	FlatSlot(AcceleratedToolkit toolkit) {
		super(toolkit, false, false, null);
	}
}
