final class StringHashNode {
	/** A hash of the string's characters (31 * h + c). */
	static final int hashOf(boolean check, String value) {
		int hash = 0;
		for (int i = 0; i < value.length(); i++) {
			// int overflow wraps, matching String.hashCode of the same text: "ab" gives 97 * 31 +
			// 98 = 3105, and "" gives 0.
			hash = 31 * hash + value.charAt(i);
		}
		return hash;
	}
}
