final class CharTable {
	/** The Base64 value of each character, -1 for none ('-' and '_' stand for '+' and '/' too). */
	static final int[] mappings = new int[128];

	static {
		// -1 stays for every other character. Only chars below 128 can be looked up.
		java.util.Arrays.fill(mappings, -1);
		String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		for (int index = 0; index < 64; index++)
			mappings[digits.charAt(index)] = index;
		// Override the -1 so both URL-safe characters decode like '+' and '/'.
		mappings['-'] = 62;
		mappings['_'] = 63;
	}
}
