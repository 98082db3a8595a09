import java.awt.Component;

/** Creates the keyboard input for the game canvas. */
final class KeyboardInputFactory {
	static KeyboardState createNamedView(boolean unused, Component component, byte unused2) {
		return new KeyboardState(component);
	}
}
