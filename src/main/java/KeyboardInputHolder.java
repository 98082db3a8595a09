/**
 * Shares the canvas KeyboardState; KeyStream.clearKeys empties it only when it is non-null.
 */
final class KeyboardInputHolder {
	static KeyboardState keyboardInput;
}
