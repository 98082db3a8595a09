/**
 * Sort order of characters: Latin-1 letters with accents sort right after their base letter.
 */
final class CharOrder {
	private static final String ACCENTED = "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dd"
			+ "\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00fd\u00ff";
	/**
	 * BASE[i] is the base letter for ACCENTED's char i.
	 */
	private static final String BASE = "AAAAAACEEEEIIIINOOOOOUUUUYaaaaaaceeeeiiiinooooouuuuyy";

	static final int charToIndex(int unused, int mode, char c) {
		int accent = ACCENTED.indexOf(c);
		if (accent == -1)
			return c << 7;
		// 'É' is at index 8 with base 'E' (69), so 69<<7 + 1 + 8 = 8841, just above 'E' (8832) and
		// below 'F' (8960). Offsets reach 53 at most, which stays under the gap of 128.
		return (BASE.charAt(accent) << 7) + 1 + accent % 64;
	}
}
