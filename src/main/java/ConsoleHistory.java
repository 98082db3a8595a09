/** Steps the console input through the lines already entered (HistoryCursor.index back). */
final class ConsoleHistory {
	static final void loadEntry(int unused) {
		int index = HistoryCursor.index;
		// The index is 1-based: 1 reads messageLog[0], and 0 or anything past the log gives null.
		String line = index > 0 && BitMasks.messageLog != null && index <= BitMasks.messageLog.length ? BitMasks.messageLog[index - 1] : null;
		if (line == null)
			line = "";
		else if (line.startsWith("--> "))
			line = line.substring(4);
		ChatState.inputText = line;
	}
}
