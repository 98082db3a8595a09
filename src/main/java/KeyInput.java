/** One key press: the game's key code (-1 for keys without one), its character and modifiers. */
final class KeyInput {
	/** Modifier bits: 1 shift, 2 alt, 4 ctrl. */
	static final int SHIFT = 1, ALT = 2, CTRL = 4;
	private final int keyCode;
	private final char keyChar;
	private final int modifiers;
	/**
	 * Taken when the key event arrived, not when it is polled.
	 */
	private final long time;

	KeyInput(int keyCode, char keyChar, int modifiers, long time) {
		this.keyCode = keyCode;
		this.keyChar = keyChar;
		this.modifiers = modifiers;
		this.time = time;
	}

	final int getKeyCode(boolean unused) {
		return keyCode;
	}

	final char getKeyChar(int unused) {
		return keyChar;
	}

	final int getModifiers(int unused) {
		return modifiers;
	}

	final long getTime(byte unused) {
		return time;
	}
}
