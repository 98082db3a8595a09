package standin;

/**
 * Stands in for the game's default sprites: the defaults (index 28 group 3, the layout
 * LocalPlayerSync.wrapBuffer reads: opcode 1, the 15 default sprite groups; opcode 2, model 0 of
 * PlaceholderActors; 0) and plain coloured sprite groups of index 8 for them: health bar, timer
 * bar, head icons, minimap icons, hint arrows, hitmarks (0 blue, 1 red, 2 green, 3 yellow), the 7
 * minimap dots (item, npc, player, friend, team, clan, highlighted), the flag, PK icons, the
 * compass (a needle, red to the north) and the minimap edge arrows; the groups nothing draws, the
 * text and menu icons name the blank group 0. Groups MINIMAP and COMPASS are the round masks of the
 * game screen's minimap and compass (PlaceholderInterfaces).
 */
final class PlaceholderSprites {
	static final int MINIMAP = 30, COMPASS = 31;
	/** Per group of opcode 1: its id (0: the blank group), width, height and one colour per sprite. */
	private static final int[][] GROUPS = {
			{10, 30, 5, 0xc00000, 0x00c000, 0x0060ff}, {11, 30, 5, 0x404040, 0xe0e000, 0x404040, 0xe0e000},
			{12, 25, 25, 0xffffff, 0xe0e0e0, 0xc0c0c0, 0xa0a0a0}, {13, 11, 11, 0xffa000, 0xffa000}, {14, 20, 24, 0xffff00, 0xffff00},
			{0}, {0}, {17, 24, 22, 0x2040ff, 0xe00000, 0x00a000, 0xe0e000},
			{18, 4, 4, 0xff0000, 0xffff00, 0xffffff, 0x00ff00, 0x0000ff, 0xa000ff, 0x00ffff}, {19, 8, 12, 0xff0000, 0xff0000},
			{20, 20, 20, 0xffffff, 0xff0000}, {0}, {21, 33, 33, 0}, {0}, {22, 8, 8, 0xffff00, 0xffff00}};

	/** A pixel's colour (0 transparent) in sprite number sprite of a group. */
	interface Pixels {
		int at(int sprite, int x, int y);
	}

	static void groups(int index, PlaceholderMap.Sink sink) {
		if (index == 28) {
			Buf defaults = new Buf(40).writeByte(1);
			for (int[] group : GROUPS)
				defaults.writeShort(group[0]);
			sink.add(3, null, defaults.writeByte(2).writeShort(0).writeByte(0).toArray());
		}
		if (index != 8)
			return;
		for (int[] group : GROUPS)
			if (group[0] == 21)
				sink.add(21, null, sprites(1, 33, 33, (sprite, x, y) -> !round(x, y, 16) ? 0
						: Math.abs(x - 16) > 2 ? 0x303030 : y < 16 ? 0xff0000 : 0xffffff));
			else if (group[0] != 0)
				sink.add(group[0], null, sprites(group.length - 3, group[1], group[2], (sprite, x, y) -> group[3 + sprite]));
		sink.add(MINIMAP, null, sprites(1, 152, 152, (sprite, x, y) -> round(x, y, 76) ? 0xffffff : 0));
		sink.add(COMPASS, null, sprites(1, 33, 33, (sprite, x, y) -> round(x, y, 16) ? 0xffffff : 0));
	}

	private static boolean round(int x, int y, int radius) {
		return (x - radius) * (x - radius) + (y - radius) * (y - radius) <= radius * radius;
	}

	/**
	 * count sprites of width by height as IndexedSprite.decodeSprites reads them: per sprite a flag
	 * byte (0) and its pixels as palette entries (0 transparent); then the palette, canvas size,
	 * palette size - 1, offsets (0), sizes and the count.
	 */
	static byte[] sprites(int count, int width, int height, Pixels pixels) {
		java.util.List<Integer> palette = new java.util.ArrayList<Integer>();
		Buf data = new Buf(count * (width * height + 9) + 7);
		for (int sprite = 0; sprite < count; sprite++) {
			data.writeByte(0);
			for (int i = 0; i < width * height; i++) {
				int colour = pixels.at(sprite, i % width, i / width);
				if (colour != 0 && !palette.contains(colour))
					palette.add(colour);
				data.writeByte(colour == 0 ? 0 : palette.indexOf(colour) + 1);
			}
		}
		for (int colour : palette)
			data.writeByte(colour >> 16).writeShort(colour & 0xffff);
		data.writeShort(width).writeShort(height).writeByte(palette.size());
		for (int part = 0; part < 4; part++)
			for (int i = 0; i < count; i++)
				data.writeShort(part < 2 ? 0 : part == 2 ? width : height);
		return data.writeShort(count).toArray();
	}
}
