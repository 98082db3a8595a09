/**
 * Keeps static console state and appends text to a shared message log in BitMasks.messageLog.
 * printConsoleMessage builds the log on first use, splits the text on newlines and pushes each
 * line in at index 0, moving older lines up. reset clears the flags and the console state.
 */
abstract class ConsoleBuffer extends ConsoleBase {
	static ConsoleState consoleState = null;
	static int unusedCounter = 0;
	static boolean[] visibleFlags = null;
	static int printCount = 0;

	public ConsoleBuffer() {

	}

	public static void reset(int i) {
		visibleFlags = null;
		if (i != -1) {
			printConsoleMessage(null, -47);
		}
		consoleState = null;
	}

	static final void printConsoleMessage(String message, int level) {
		printCount++;
		if (BitMasks.messageLog == null) {
			ConsoleInit.init((byte) 88);
		}
		String[] ss = StringSplitter.split(message, '\n', true);
		if (level <= 75) {
			printConsoleMessage(null, 16);
		}
		for (int lineIndex = 0; ss.length > lineIndex; lineIndex++) {
			for (int phaseOffset = ConsoleLayout.phaseOffset; phaseOffset > 0; phaseOffset--) {
				BitMasks.messageLog[phaseOffset] = BitMasks.messageLog[phaseOffset - 1];
			}
			BitMasks.messageLog[0] = ss[lineIndex];
			// ConsoleLayout.phaseOffset counts stored lines and stops at length - 1. Once full,
			// each shift overwrites the last slot, so the oldest line is lost.
			if (ConsoleLayout.phaseOffset < BitMasks.messageLog.length - 1) {
				if (ConsoleScroll.frameCounter > 0) {
					ConsoleScroll.frameCounter++;
				}
				ConsoleLayout.phaseOffset++;
			}
		}
	}
}
