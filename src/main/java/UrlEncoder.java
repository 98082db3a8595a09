final class UrlEncoder {
	/** text with every occurrence of from replaced by to. */
	static final String replaceAll(String from, String to, String text, byte guard) {
		// A literal replacement, not a regular expression.
		return text.replace(from, to);
	}
}
