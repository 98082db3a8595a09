/** Turns a quick-chat value into text: through the lookup when it knows the type, else as a number. */
final class ValueFormatter {
	private final TextLookup lookup;

	ValueFormatter(TextLookup lookup) {
		this.lookup = lookup;
	}

	final String format(int[] args, int value, LaunchConfig type, boolean check) {
		String text = lookup == null ? null : lookup.resolveText(0, args, value, type);
		// When there is no lookup, or it returns null, the value is written as a decimal number.
		return text != null ? text : Integer.toString(value);
	}
}
