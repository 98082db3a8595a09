/** Sizes of strings as the packet writers put them. */
final class StringUtil {
	/** The bytes StreamBuffer.writeString takes: the characters and the terminating zero. */
	static final int measureString(int unused, String text) {
		// length() counts UTF-16 chars, which equals the byte count only when each char encodes to
		// one windows-1252 byte.
		return text.length() + 1;
	}
}
