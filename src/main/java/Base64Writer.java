/** Decodes Base64 text (CharTable values; an unmapped character ends the data) into bytes. */
final class Base64Writer {
	static final void decodeInto(byte[] output, boolean unused, int offset, String text) {
		int out = offset;
		int bits = 0;
		int bitCount = 0;
		// Stops at the end of text or when output is full. Four characters give three bytes, and
		// leftover bits short of a byte are dropped.
		for (int index = 0; index < text.length() && out < output.length; index++) {
			int value = EntityNode.getCharMapping(-1, text.charAt(index));
			if (value == -1)
				break;
			bits = bits << 6 | value;
			bitCount += 6;
			if (bitCount >= 8) {
				bitCount -= 8;
				// Older bits shift out of the int, but only the low bitCount + 8 bits matter here.
				output[out++] = (byte) (bits >> bitCount);
			}
		}
	}
}
