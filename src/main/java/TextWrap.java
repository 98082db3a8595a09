/** Lines of the last text split for drawing. */
final class TextWrap {
	/**
	 * Fixed at 100 slots.
	 */
	static String[] lines = new String[100];
}
