/**
 * Takes the next queued input of the tick: a mouse press goes to InputState.mouseSamples (for the
 * mouse-click packet), a key press to the key-packet record and to this frame's key events.
 */
final class InputPoller {
	static boolean pollNext(int unused) {
		boolean taken = false;
		ActionHandler mouse = MouseInputHolder.mouseInput;
		if (mouse != null) {
			ActionEntity event = mouse.getEntity(-22792);
			if (event != null) {
				taken = true;
				MouseEventNode node = (MouseEventNode) event;
				if (node.type >= 0 && node.type <= 2)
					InputState.mouseSamples.addLast(node, 31316);
			}
		}
		KeyboardState keyboard = KeyboardInputHolder.keyboardInput;
		if (keyboard != null) {
			KeyInput key = keyboard.poll();
			if (key != null) {
				taken = true;
				if (KeyRecorder.keyCount < ClientArrays.keyInputs.length && key.getKeyCode(false) >= 0)
					ClientArrays.keyInputs[KeyRecorder.keyCount++] = key;
				if (KeyQueue.eventCount < WorldMapState.keyEvents.length)
					WorldMapState.keyEvents[KeyQueue.eventCount++] = key;
			}
		}
		return taken;
	}
}
