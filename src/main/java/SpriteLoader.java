/** Sets up the text icons (SpriteCache.sprites) the fonts draw inline. */
final class SpriteLoader {
	/**
	 * Fills SequenceFrame.scratchArray, the icon heights the fonts use in place of each icon's own
	 * height, from the loaded icons. What the 2048 selects is not shown; it is taken as a guard.
	 */
	static final void loadSprites(int guard, Sprite[] icons) {
		// A null array leaves SequenceFrame.scratchArray unchanged. guard is not read.
		if (icons == null)
			return;
		int[] heights = new int[icons.length];
		for (int i = 0; i < icons.length; i++)
			heights[i] = icons[i] == null ? 0 : icons[i].a();
		SequenceFrame.scratchArray = heights;
	}
}
