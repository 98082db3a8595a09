/** The hover tooltip: its text, where it shows and the ticks before it shows. */
final class MenuTooltip {
	static int delay;
	static String text;
	static int x;
	static int y;

	/**
	 * All four fields are replaced together, so no old position outlives a new text.
	 */
	static final void update(int delay, String text, int x, int y) {
		MenuTooltip.delay = delay;
		MenuTooltip.text = text;
		MenuTooltip.x = x;
		MenuTooltip.y = y;
	}
}
