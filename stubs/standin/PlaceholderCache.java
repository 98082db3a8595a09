package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the smallest cache the client's loading stages (ViewportOffsets.updateLoadProgress) get
 * through: a reference table for each index 0..33, empty except for the groups a stage waits for,
 * each with the plainest content the client's decoders accept:
 * - 32 (loading-screen sprites): the fonts "p11_full", "p12_full", "b12_full" as groups 1..3 of
 *   256 glyphs drawn from the machine's sans-serif font (plain 11, plain 12, bold 12; blank where
 *   the machine has no font); 8 (sprites) the same groups 1..3 and group 0 (blank), the sprite
 *   group the default sprite ids with nothing to draw name (PlaceholderSprites); 13 (font metrics)
 *   groups 1..3 with the same font's advances;
 * - 10 "huffman": 256 code lengths of 8 (HuffmanCoder); 23 "details": a world map without areas;
 * - 28 (defaults) entries 1 (map data: only its end opcode) and 3, and 8 the default sprites
 *   (PlaceholderSprites).
 * - 7, 18, 19, 16, 20, 21: the actors' box model, npc definition 0, item 0, location 0, sequences 0
 *   and 1, graphics 0 and 1 (PlaceholderActors); 0, 1: the frames and base sequence 1 slides the box with.
 * - 4, 6: a sound effect and the title music track (PlaceholderAudio); 3 group 1000: the graphics
 *   options (PlaceholderGraphicsOptions).
 * - 26, 9: material 0 and its texture, a noise graph (PlaceholderTextures).
 * - 33 (loading screen, LoadingScreenLayout): element 0 the loading bar, 1 the news; each quality
 *   (0..4) shows both.
 * - 2 group 16: 2000 varp types without fields (the server varps set by StandInControls); 22 group 0:
 *   varbit 0 (LogicalViewport opcode 1), bit 0 of varp 1395 (the prayer of slot 0).
 */
final class PlaceholderCache {
	static final int INDEX_COUNT = 34;
	private static final String[] FONTS = {"p11_full", "p12_full", "b12_full"};

	/** One group: id, name (or null), and its files (file id = place). */
	private static final class Group {
		final int id;
		final String name;
		final byte[][] files;

		Group(int id, String name, byte[]... files) {
			this.id = id;
			this.name = name;
			this.files = files;
		}
	}

	static void write(DiskCache cache) throws IOException {
		// each font's glyphs go into two indexes (32 and 8): drawn once
		byte[][] glyphs = new byte[FONTS.length][];
		for (int font = 0; font < FONTS.length; font++)
			glyphs[font] = PlaceholderFont.glyphs(font);
		for (int index = 0; index < INDEX_COUNT; index++) {
			List<Group> groups = new ArrayList<Group>();
			for (int font = 0; font < FONTS.length; font++) {
				if (index == 32 || index == 8)
					groups.add(new Group(font + 1, index == 32 ? FONTS[font] : null, glyphs[font]));
				else if (index == 13)
					groups.add(new Group(font + 1, null, PlaceholderFont.metrics(font)));
			}
			if (index == 8)
				groups.add(0, new Group(0, null, sprites(64)));
			if (index == 10) {
				byte[] lengths = new byte[256];
				java.util.Arrays.fill(lengths, (byte) 8);
				groups.add(new Group(0, "huffman", lengths));
			}
			if (index == 23)
				groups.add(new Group(0, "details"));
			if (index == 28)
				groups.add(new Group(1, null, new byte[] {0}));
			if (index == 33) {
				byte[] bar = new Buf(32).writeByte(2).writeByte(1).writeByte(1).writeShort(0).writeShort(0).writeShort(304).writeShort(34)
						.writeInt(0xffffffff).writeInt(0xff2a0505).writeInt(0xff8c1111).toArray();
				groups.add(new Group(0, null, bar, new byte[] {4}));
				byte[] both = {0, 2, 0, 0, 0, 1};
				groups.add(new Group(1, null, both, both, both, both, both));
			}
			PlaceholderSprites.groups(index, (id, name, files) -> groups.add(new Group(id, name, files)));
			if (index == 3)
				for (int id : PlaceholderInterfaces.GROUPS)
					groups.add(new Group(id, null, PlaceholderInterfaces.group(id)));
			if (index == 3) groups.add(new Group(PlaceholderGraphicsOptions.GROUP, null, PlaceholderGraphicsOptions.files()));
			PlaceholderMap.groups(index, (id, name, files) -> groups.add(new Group(id, name, files)));
			PlaceholderActors.groups(index, (id, name, files) -> groups.add(new Group(id, name, files)));
			PlaceholderTextures.groups(index, (id, name, files) -> groups.add(new Group(id, name, files)));
			if (PlaceholderAudio.file(index) != null) groups.add(new Group(index == 4 ? PlaceholderAudio.EFFECT : 0, null, PlaceholderAudio.file(index)));
			if (index == 2) {
				byte[][] varps = new byte[2000][];
				java.util.Arrays.fill(varps, new byte[] {0});
				groups.add(new Group(16, null, varps));
			}
			if (index == 22)
				groups.add(new Group(0, null, new Buf(8).writeByte(1).writeShort(1395).writeByte(0).writeByte(0).writeByte(0).toArray()));
			writeIndex(cache, index, groups);
		}
	}

	/**
	 * Stores the groups of index and its reference table as OpcodeCache.loadTable reads it:
	 * protocol 5, named flag, group count, id deltas, [name hashes], CRCs, versions, file counts,
	 * file id deltas.
	 */
	private static void writeIndex(DiskCache cache, int index, List<Group> groups) throws IOException {
		boolean named = false;
		for (Group group : groups)
			named |= group.name != null;
		Buf table = new Buf(64).writeByte(5).writeByte(named ? 1 : 0).writeShort(groups.size());
		int last = 0;
		for (Group group : groups) {
			table.writeShort(group.id - last);
			last = group.id;
		}
		if (named)
			for (Group group : groups)
				table.writeInt(group.name == null ? -1 : group.name.hashCode());
		byte[][] containers = new byte[groups.size()][];
		for (int i = 0; i < containers.length; i++) {
			containers[i] = Buf.container(pack(groups.get(i).files), false);
			table.writeInt(Buf.crc(containers[i], containers[i].length));
		}
		for (int i = 0; i < containers.length; i++)
			table.writeInt(1);
		for (Group group : groups)
			table.writeShort(group.files.length);
		for (Group group : groups)
			for (int file = 0; file < group.files.length; file++)
				table.writeShort(file == 0 ? 0 : 1);
		if (named)
			for (Group group : groups)
				for (int file = 0; file < group.files.length; file++)
					table.writeInt(-1);
		for (int i = 0; i < containers.length; i++) {
			// the disk copy of a group carries its version (1) after the container
			Buf stored = new Buf(containers[i].length + 2).writeBytes(containers[i], 0, containers[i].length).writeShort(1);
			cache.write(index, groups.get(i).id, stored.toArray());
		}
		cache.write(255, index, Buf.container(table.toArray(), true));
	}

	/** A group's data: a lone file as it is, else the files one after another, their sizes, 1 chunk. */
	private static byte[] pack(byte[][] files) {
		if (files.length == 1)
			return files[0];
		Buf data = new Buf(64);
		for (byte[] file : files)
			data.writeBytes(file, 0, file.length);
		int previous = 0;
		for (byte[] file : files) {
			data.writeInt(file.length - previous);
			previous = file.length;
		}
		return data.writeByte(1).toArray();
	}

	/** count blank (transparent) 1x1 sprites. */
	static byte[] sprites(int count) {
		return PlaceholderSprites.sprites(count, 1, 1, (sprite, x, y) -> 0);
	}
}
