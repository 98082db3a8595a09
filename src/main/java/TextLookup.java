/** Resolves a quick-chat value of a parameter type to its text (an item or enum name), or null. */
interface TextLookup {
	String resolveText(int check, int[] args, long value, LaunchConfig type);
}
