final class TextLines {
	/** Lines a wrapped string is split into. */
	static String[] lines = new String[100];
}
