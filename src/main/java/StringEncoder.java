import java.nio.charset.Charset;

final class StringEncoder {
	private static final Charset CP1252 = Charset.forName("windows-1252");

	/** The string as Windows-1252 bytes (one byte per character). */
	static byte[] encodeString(String string, int guard) {
		// Characters windows-1252 cannot map become '?'; guard is ignored.
		return string.getBytes(CP1252);
	}
}
