final class IntParser {
	/** Decimal value of text; 0 for text that is not a number. */
	static final int parseIndex(String text, int guard) {
		try {
			// Surrounding whitespace is allowed: " 42 " gives 42. Out-of-range numbers also give
			// 0.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
