/**
 * Draws the open developer console over the top of the game view: its input line ("--> ", caret
 * at InterfaceLoader.cursorPosition) and above it the log lines (BitMasks.messageLog, newest
 * lowest, scrolled back ConsoleScroll.frameCounter lines), sliding down as ConsoleAnimation
 * .progress grows.
 */
final class ConsoleView {
	private static final int LINE_HEIGHT = 15;

	/** Draws over the whole canvas (width x canvasHeight), whatever clip the frame left. */
	static void draw(DisplayTarget toolkit, int width, int canvasHeight) {
		TextRenderer font = Fonts.defaultFont;
		if (!ConsoleAnimation.open || font == null)
			return;
		toolkit.ca(0, 0, width, canvasHeight);
		// The progress is capped at 100, so the slide is at most 200 pixels tall; e.g. progress 50
		// gives 100.
		int height = 2 * Math.min(ConsoleAnimation.progress, 100);
		toolkit.C(0, 0, width, height, 0xc0000000, 1);
		// The input sits 6 pixels above the slide's lower edge, and the log lines stack upward
		// LINE_HEIGHT apart.
		int y = height - 6;
		String input = ChatState.inputText;
		// Clamped to the text length so substring cannot throw when the text is shorter than the
		// caret.
		int caret = Math.min(InterfaceLoader.cursorPosition, input.length());
		font.drawText("--> " + input.substring(0, caret) + "|" + input.substring(caret), -123, 4, 0xffffffff, y, -16777216);
		String[] log = BitMasks.messageLog;
		// Stops at the log's end or when the next line would come within 10 pixels of the top.
		for (int line = ConsoleScroll.frameCounter; log != null && line < log.length && y - LINE_HEIGHT > 10; line++) {
			y -= LINE_HEIGHT;
			if (log[line] != null)
				font.drawText(log[line], -123, 4, 0xffc0c0c0, y, -16777216);
		}
	}
}
