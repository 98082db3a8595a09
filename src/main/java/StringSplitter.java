/** Splits text at a separator character, keeping empty parts. */
final class StringSplitter {
	static final String[] split(String text, char separator, boolean unused) {
		// A text with n separators always gives n + 1 parts, empty ones included.
		int count = 1;
		for (int index = 0; index < text.length(); index++)
			if (text.charAt(index) == separator)
				count++;
		String[] parts = new String[count];
		int part = 0;
		int start = 0;
		for (int index = 0; index < text.length(); index++) {
			if (text.charAt(index) == separator) {
				parts[part++] = text.substring(start, index);
				start = index + 1;
			}
		}
		// The tail after the last separator fills the final slot, so "a,,b" split at ',' gives
		// "a", "" and "b".
		parts[part] = text.substring(start);
		return parts;
	}
}
