final class CursorState {
	static boolean depthResetPending;
	/** A cursor image drawn over the interfaces at the pointer (SceneGridReset.drawMinimap); null: none. */
	static Sprite cursor;
}
