/**
 * Takes the next queued input of the tick: a mouse press goes to InputState.mouseSamples (for the
 * mouse-click packet) and, in the game, a left or right press to the menu (MenuInput); a key press
 * to the key-packet record and to this frame's key events. An F-key takes the key of its bound
 * action (FKeybinds; an unbound one does nothing), '`' opens or closes the developer console.
 */
final class InputPoller {
	static boolean pollNext(int unused) {
		boolean taken = false;
		ActionHandler mouse = MouseInputHolder.mouseInput;
		if (mouse != null) {
			// At most one mouse event and one key are taken per call.
			ActionEntity event = mouse.getEntity(-22792);
			if (event != null) {
				taken = true;
				MouseEventNode node = (MouseEventNode) event;
				// Only types 0-2 are sampled, so the wheel (6) is not.
				if (node.type >= 0 && node.type <= 2)
					InputState.mouseSamples.addLast(node, 31316);
				// Only in game state 10, and only types 0 and 2, does a press reach the menu.
				if ((node.type == 0 || node.type == 2) && ClientState.gameState == 10)
					MenuInput.press(node.type, node.x, node.y);
				// the wheel (type 6) scrolls the open developer console (ListCursor.focusLost)
				if (node.type == 6 && ConsoleAnimation.open)
					InputStream_Scroll.pendingScroll += ((WheelMouseEventNode) node).wheelRotation;
			}
		}
		KeyboardState keyboard = KeyboardInputHolder.keyboardInput;
		if (keyboard != null) {
			KeyInput key = keyboard.poll();
			if (key != null) {
				taken = true;
				int code = key.getKeyCode(false);
				// Codes 1-12 are the F-keys. Only the code is replaced, and the char, modifiers
				// and time are kept. A code of 0 is dropped below.
				if (code >= 1 && code <= 12)
					key = new KeyInput(FKeybinds.active().mappedInternalKeyCode(code), key.getKeyChar(0), key.getModifiers(0), key.getTime((byte) 0));
				// Checked on the char. The toggle key is never recorded.
				if (key.getKeyChar(0) == '`') {
					ConsoleAnimation.toggle();
				} else if (key.getKeyCode(false) != 0) {
					// Negative codes reach the frame's events but not the key-packet record.
					// Either array drops keys once it is full.
					if (KeyRecorder.keyCount < ClientArrays.keyInputs.length && key.getKeyCode(false) >= 0)
						ClientArrays.keyInputs[KeyRecorder.keyCount++] = key;
					if (KeyQueue.eventCount < WorldMapState.keyEvents.length)
						WorldMapState.keyEvents[KeyQueue.eventCount++] = key;
				}
			}
		}
		// True while input was taken, so callers can loop until it returns false.
		return taken;
	}
}
