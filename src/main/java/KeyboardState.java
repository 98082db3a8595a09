import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayDeque;

/**
 * The keyboard input of the game canvas: queues key presses (with the game's key codes) for the
 * tick, tracks held keys and reports focus to FocusState.
 */
final class KeyboardState implements KeyListener, FocusListener {
	/** Java key code -> game key code; -1 where the game has none. */
	private static final int[] GAME_CODES = new int[256];
	/**
	 * Indexed by game code. The mapped codes (up to 105) fit in 128.
	 */
	private final boolean[] held = new boolean[128];
	private final ArrayDeque<KeyInput> queue = new ArrayDeque<KeyInput>();
	private Component component;

	static {
		// Unmapped Java keys give -1.
		java.util.Arrays.fill(GAME_CODES, -1);
		for (int index = 0; index < 12; index++)
			GAME_CODES[KeyEvent.VK_F1 + index] = 1 + index;
		int[][] pairs = { { KeyEvent.VK_ESCAPE, 13 }, { KeyEvent.VK_C, 66 }, { KeyEvent.VK_V, 67 }, { KeyEvent.VK_TAB, 80 },
				{ KeyEvent.VK_SHIFT, 81 }, { KeyEvent.VK_CONTROL, 82 }, { KeyEvent.VK_SPACE, 83 }, { KeyEvent.VK_ENTER, 84 },
				{ KeyEvent.VK_BACK_SPACE, 85 }, { KeyEvent.VK_ALT, 86 }, { KeyEvent.VK_LEFT, 96 }, { KeyEvent.VK_RIGHT, 97 },
				{ KeyEvent.VK_UP, 98 }, { KeyEvent.VK_DOWN, 99 }, { KeyEvent.VK_INSERT, 100 }, { KeyEvent.VK_DELETE, 101 },
				{ KeyEvent.VK_HOME, 102 }, { KeyEvent.VK_END, 103 }, { KeyEvent.VK_PAGE_UP, 104 }, { KeyEvent.VK_PAGE_DOWN, 105 } };
		for (int[] pair : pairs)
			GAME_CODES[pair[0]] = pair[1];
	}

	KeyboardState(Component component) {
		this.component = component;
		component.addKeyListener(this);
		component.addFocusListener(this);
	}

	/** Stops listening; queued keys are dropped. */
	final synchronized void shutdown(int unused) {
		if (component != null) {
			component.removeKeyListener(this);
			component.removeFocusListener(this);
			component = null;
		}
		// Listeners go first, so no new event refills the queue after it is cleared.
		clear();
	}

	/** Drops the queued key presses and the held keys. */
	final synchronized void clear() {
		queue.clear();
		java.util.Arrays.fill(held, false);
	}

	/** Whether the key with this game key code is held down. */
	final synchronized boolean runSteps(int keyCode, int unused) {
		return keyCode >= 0 && keyCode < held.length && held[keyCode];
	}

	/** The next queued key press, or null. */
	final synchronized KeyInput poll() {
		return queue.poll();
	}

	@Override
	public final synchronized void keyPressed(KeyEvent event) {
		int code = gameCode(event.getKeyCode());
		if (code >= 0 && code < held.length)
			held[code] = true;
		// A key with no character is queued with character 0.
		char keyChar = event.getKeyChar() == KeyEvent.CHAR_UNDEFINED ? 0 : event.getKeyChar();
		// At most 128 queued presses. Extra presses are dropped but still mark the key held.
		if (queue.size() < 128)
			queue.add(new KeyInput(code, keyChar, modifiers(event), SceneGridReset.getSyncedTime(0)));
		// Consumed so no other listener handles the key.
		event.consume();
	}

	@Override
	public final synchronized void keyReleased(KeyEvent event) {
		int code = gameCode(event.getKeyCode());
		if (code >= 0 && code < held.length)
			held[code] = false;
		event.consume();
	}

	@Override
	public final void keyTyped(KeyEvent event) {
		event.consume();
	}

	@Override
	public final synchronized void focusGained(FocusEvent event) {
		FocusState.focused = true;
	}

	@Override
	public final synchronized void focusLost(FocusEvent event) {
		FocusState.focused = false;
		// A key released while unfocused sends no release here, so all held keys are cleared.
		java.util.Arrays.fill(held, false);
	}

	private static int gameCode(int javaCode) {
		// Java codes of 256 and above give -1.
		return javaCode >= 0 && javaCode < GAME_CODES.length ? GAME_CODES[javaCode] : -1;
	}

	private static int modifiers(KeyEvent event) {
		return (event.isShiftDown() ? KeyInput.SHIFT : 0) | (event.isAltDown() ? KeyInput.ALT : 0) | (event.isControlDown() ? KeyInput.CTRL : 0);
	}
}
