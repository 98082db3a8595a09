/**
 * Turns a char into one byte. Chars 1–127 and 160–255 pass through, the latter negative as Java
 * bytes. Other chars are searched in HIGH, and misses give 63 ('?').
 */
final class CharMapper {
	private static final char[] HIGH = { '\u20ac', 0, '\u201a', '\u0192', '\u201e', '\u2026', '\u2020', '\u2021', '\u02c6', '\u2030', '\u0160', '\u2039', '\u0152', 0, '\u017d', 0, 0, '\u2018', '\u2019', '\u201c', '\u201d', '\u2022', '\u2013', '\u2014', '\u02dc', '\u2122', '\u0161', '\u203a', '\u0153', 0, '\u017e', '\u0178' };

	/** The windows-1252 byte of c; characters outside it map to '?'. */
	static final byte mapChar(char c, int guard) {
		if (c > 0 && c < 128 || c >= 160 && c <= 255) return (byte) c;
		// Slot i means byte 128+i; zero slots are skipped, so char 0 gives 63.
		for (int i = 0; i < HIGH.length; i++) if (HIGH[i] != 0 && HIGH[i] == c) return (byte) (128 + i);
		return 63;
	}
}
