final class TextDrawer {
	/** Draws the owner's name at (x, y) in white with a black shadow; nothing for no owner. */
	static void draw(ScriptOwner owner, int x, int y) {
		// Also draws nothing while Fonts.defaultFont is null.
		if (owner != null && Fonts.defaultFont != null)
			Fonts.defaultFont.drawText(owner.name, 0, x, 0xffffff, y, 0);
	}
}
