/**
 * Texture filtering: POINT samples the nearest texel, LINEAR blends neighbouring texels.
 */
final class FilterMode {
	static final FilterMode POINT = new FilterMode();
	static final FilterMode LINEAR = new FilterMode();

	private FilterMode() {
	}

	/**
	 * The drag of ActiveDrag.component, once per game tick: while a mouse button is held it goes
	 * on; on release the component is redrawn and handed to HoverState.releasedComponent.
	 */
	static void update(byte guard) {
		InterfaceDefinition component = ActiveDrag.component;
		// While a button is held only the dragging flag is set; nothing is handed on.
		if (MouseInputHolder.mouseInput.canAct((byte) 77)) {
			DragState.dragging = true;
			return;
		}
		// Cleared before the hand-off, so the release is handled once.
		ActiveDrag.component = null;
		Bounds.markLoaded(component, 0);
		HoverState.releasedComponent = component;
		HoverTimer.unusedZero = 0;
	}

	/** The message last handed on by PlayerListUtils.sendMessage and its clear flag. */
	static String lastMessage;
	static boolean lastClear;

	static final void applyFilter(int channel, byte guard, int type, boolean clear, String message) {
		// Only message and clear are kept; channel and type are not stored.
		lastMessage = message;
		lastClear = clear;
	}
}
