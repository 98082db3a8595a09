/** The news element of the loading screen: ready once NewsLoader has the news, then draws its entries. */
final class KeyTableRenderer implements Renderable {
	private final NewsLoader news;

	/**
	 * source is not kept.
	 */
	KeyTableRenderer(NewsLoader news, DefinitionTable source) {
		this.news = news;
	}

	public final boolean isReady(int guard) {
		return news.isReady((byte) 79);
	}

	public final void prepare(byte guard) {
	}

	/** One line per entry, label then file name, at (10, 20 + 15 per line), in white. */
	public final void draw(boolean visible, byte guard) {
		if (!visible)
			return;
		// Runs until getItem returns null. Entry 0 is at y 20 and entry 2 at y 50.
		for (int i = 0;; i++) {
			MapDataLoader entry = news.getItem(i, (byte) -80);
			if (entry == null)
				return;
			Fonts.defaultFont.drawText(entry.label + " " + entry.fileName, -104, 10, 0xffffffff, 20 + i * 15, 0);
		}
	}
}
