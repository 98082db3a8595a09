import java.awt.Component;

/** Creates the mouse input for the game canvas. */
final class MouseInputFactory {
	static ActionHandler create(Component component, boolean enabled) {
		// Makes a new handler on every call and passes enabled through.
		return new WheelMouseHandler(component, enabled);
	}
}
