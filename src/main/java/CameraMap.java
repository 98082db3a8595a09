/**
 * Font metrics: the advance of each CP1252 character, kerning, the ascent (padTop) and descent
 * (padBottom) of the glyphs and the line height. Text may hold tags (<col=..>, <br>, <img=n> for icon n, <lt>, <gt>
 * ...): tags take no width, an icon takes its sprite's width. Also holds the camera paths (each a
 * list of points: x, y, z and a fourth value per point).
 *
 * Metrics data: 256 advance bytes, then padTop, padBottom and lineHeight (unsigned bytes), then
 * optionally a kerning count (unsigned short) and that many (previous char, char, signed adjust).
 */
final class CameraMap {
	static int[][][] paths;
	private final int[] widths = new int[256];
	private byte[][] kerning;
	int padTop;
	int padBottom;
	int lineHeight;

	/**
	 * Reads the layout given in the class comment; kerning is optional.
	 */
	CameraMap(byte[] data) {
		StreamBuffer buffer = new StreamBuffer(data);
		for (int index = 0; index < 256; index++)
			widths[index] = buffer.readUnsignedByte();
		padTop = buffer.readUnsignedByte();
		padBottom = buffer.readUnsignedByte();
		lineHeight = buffer.readUnsignedByte();
		// Kerning is read only if at least two bytes remain after the line height.
		if (buffer.position + 2 <= data.length) {
			int count = buffer.readUnsignedShort();
			// With count 0, kerning stays null and charAdvance always gives 0.
			if (count > 0)
				kerning = new byte[256][];
			for (int index = 0; index < count; index++) {
				int previous = buffer.readUnsignedByte();
				int c = buffer.readUnsignedByte();
				// Rows are made only for previous characters that have pairs.
				if (kerning[previous] == null)
					kerning[previous] = new byte[256];
				// Signed, so a negative value pulls the pair closer.
				kerning[previous][c] = buffer.readByte(false);
			}
		}
	}

	final int charWidth(char c, boolean unused) {
		return widths[c & 0xff];
	}

	/** The kerning adjustment before c when previous was drawn just before it. */
	final int charAdvance(char c, int previous, int unused) {
		// previous < 0 means no character before: the start of the text or just after an icon.
		if (kerning == null || previous < 0 || kerning[previous & 0xff] == null)
			return 0;
		return kerning[previous & 0xff][c & 0xff];
	}

	final int measureString(int unused, String text) {
		return measureText(null, (byte) 0, text);
	}

	/** Width of one line of tagged text. */
	final int measureText(Sprite[] icons, byte unused, String text) {
		if (text == null)
			return 0;
		int width = 0;
		int tagStart = -1;
		int previous = -1;
		for (int index = 0; index < text.length(); index++) {
			char c = text.charAt(index);
			// After an unclosed '<', the rest of the text adds no width; a literal '<' is written
			// <lt>.
			if (c == '<') {
				tagStart = index;
				continue;
			}
			if (c == '>' && tagStart != -1) {
				String tag = text.substring(tagStart + 1, index);
				tagStart = -1;
				// An entity tag becomes its character and is measured like one.
				c = tagChar(tag);
				// Style tags keep previous, so kerning spans them; an icon resets previous.
				if (c == 0) {
					if (tag.startsWith("img=") && icons != null) {
						try {
							// A malformed or out-of-range icon index adds nothing.
							width += icons[Integer.parseInt(tag.substring(4))].AA();
							previous = -1;
						} catch (Exception malformed) {
						}
					}
					continue;
				}
			}
			if (tagStart == -1) {
				// Mapped to one byte before the width lookup.
				c = (char) (CharMapper.mapChar(c, 2174) & 255);
				width += charWidth(c, false);
				if (previous != -1)
					width += charAdvance(c, previous, 0);
				previous = c;
			}
		}
		return width;
	}

	/** The character an entity tag stands for, or 0 for a style or icon tag. */
	private static char tagChar(String tag) {
		if (tag.equals("lt"))
			return '<';
		if (tag.equals("gt"))
			return '>';
		if (tag.equals("nbsp"))
			return 160;
		if (tag.equals("shy"))
			return 173;
		if (tag.equals("times"))
			return 215;
		if (tag.equals("euro"))
			return 128;
		if (tag.equals("copy"))
			return 169;
		if (tag.equals("reg"))
			return 174;
		return 0;
	}

	/**
	 * Splits text into lines: at <br>, and at spaces where a line would pass its width (widths[n]
	 * for line n, the last one for later lines; null for no wrapping). Returns the line count.
	 */
	final int splitLines(String text, String[] lines, Sprite[] icons, int[] widths, int unused) {
		int count = 0;
		StringBuilder line = new StringBuilder();
		int lastSpace = -1;
		int index = 0;
		while (index < text.length()) {
			// <br> forces a break and is not copied into the line.
			if (text.startsWith("<br>", index)) {
				lines[count++] = line.toString();
				line.setLength(0);
				lastSpace = -1;
				index += 4;
				continue;
			}
			char c = text.charAt(index);
			// A '<' with no closing '>' is taken as a plain character.
			int tagEnd = c == '<' ? text.indexOf('>', index) : -1;
			if (tagEnd != -1) {
				// Tags are appended whole, so a wrap never splits them.
				line.append(text, index, tagEnd + 1);
				index = tagEnd + 1;
			} else {
				if (c == ' ')
					lastSpace = line.length();
				line.append(c);
				index++;
			}
			// A space at position 0 is no break point; a word wider than the limit stays on its
			// line.
			if (widths != null && lastSpace > 0) {
				int limit = widths[Math.min(count, widths.length - 1)];
				if (measureText(icons, (byte) 0, line.toString()) > limit) {
					// The break space is dropped: the line ends before it and the rest starts
					// after it.
					lines[count++] = line.substring(0, lastSpace);
					line.delete(0, lastSpace + 1);
					lastSpace = -1;
				}
			}
		}
		// Empty text still gives one empty line; a trailing <br> adds no empty final line.
		if (line.length() > 0 || count == 0)
			lines[count++] = line.toString();
		return count;
	}

	/** The line cut at a character boundary so that it and "..." fit in width. */
	final String truncateLine(String line, int width, Sprite[] icons, byte unused) {
		if (measureText(icons, (byte) 0, line) <= width)
			return line;
		int end = line.length();
		// Drops one character per step; at end 0 the result is just "..." even if that is wider.
		while (end > 0 && measureText(icons, (byte) 0, line.substring(0, end) + "...") > width)
			end--;
		return line.substring(0, end) + "...";
	}

	/** The widest line of text wrapped at width. */
	final int measureWidth(int width, String text, Sprite[] icons, int unused) {
		// text.length() + 1 entries suffice, since each break uses at least one character.
		String[] lines = new String[text.length() + 1];
		int count = splitLines(text, lines, icons, new int[] { width }, 0);
		int widest = 0;
		for (int index = 0; index < count; index++)
			widest = Math.max(widest, measureText(icons, (byte) 0, lines[index]));
		return widest;
	}

	/** The pixel height of text wrapped at width, with lineSpacing (0 for the line height). */
	final int measureHeight(byte unused, int width, int lineSpacing, Sprite[] icons, String text) {
		// For example, 3 lines with lineSpacing 0 and lineHeight 12 give 36.
		return measureHeight(text, icons, false, width) * (lineSpacing != 0 ? lineSpacing : lineHeight);
	}

	/** The line count of text wrapped at width. */
	final int measureHeight(String text, Sprite[] icons, boolean unused, int width) {
		return splitLines(text, new String[text.length() + 1], icons, new int[] { width }, 0);
	}
}
