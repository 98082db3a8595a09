/*
 * Feeds hand-built opcode streams to the smaller definition decoders and checks each decoded
 * field; every stream ends in opcode 0. Streams are re-read from a copy cut at the write position,
 * so a test can prove a decoder consumed every byte. The archive builder writes real groups and a
 * reference table into a disk cache in a temporary folder, so a loader can decode from it and
 * cache the result.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The small config types: varbits, enums, quick-chat phrases, spot animations, particle effectors. */
class ConfigDecodeTest {
	/** Reads a decoded field, private ones too. */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the object's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** out's written bytes as a buffer to read from the start. */
	static StreamBuffer readBack(StreamBuffer out) {
		// Cutting the copy at position makes buffer.length the written length, which lets a test
		// check that a decoder read to the exact end.
		return new StreamBuffer(Arrays.copyOf(out.buffer, out.position));
	}

	@Test
	void varbitReadsItsVarpAndBitRangeAndSkipsOtherOpcodes() {
		StreamBuffer out = new StreamBuffer(16);
		// Opcode 2 carries no payload and is skipped; opcode 1 then reads a short varp index and
		// two bytes for the bit range.
		out.writeByte(2);
		out.writeByte(1);
		out.writeShort(1234);
		out.writeByte(3);
		out.writeByte(17);
		out.writeByte(0);
		LogicalViewport varbit = new LogicalViewport();
		varbit.readOpcodes(readBack(out), (byte) 111);
		assertEquals(1234, varbit.index);
		assertEquals(3, varbit.shift);
		assertEquals(17, varbit.endBit);
	}

	@Test
	void enumReadsCharsDefaultsAndStringOrIntTables() {
		StreamBuffer out = new StreamBuffer(128);
		// Opcodes 1 and 2 give the key and value chars, 3 and 4 the string and int defaults, and 5
		// a string table: a short count followed by pairs of an int key and a string value.
		out.writeByte(1);
		out.writeByte('s');
		out.writeByte(2);
		out.writeByte('i');
		out.writeByte(3);
		out.writeString("none");
		out.writeByte(4);
		out.writeInt(-7);
		out.writeByte(5);
		out.writeShort(2);
		out.writeInt(10);
		out.writeString("ten");
		// A key of 70000 does not fit a short, so finding it shows that keys are read as full
		// ints.
		out.writeInt(70000);
		out.writeString("big");
		out.writeByte(0);
		SettingsStore strings = new SettingsStore();
		strings.readSettings((byte) -77, readBack(out));
		assertEquals('s', strings.keyChar);
		assertEquals('i', strings.valueChar);
		assertEquals("ten", strings.getStringSetting(62, 10));
		assertEquals("big", strings.getStringSetting(62, 70000));
		assertEquals("none", strings.getStringSetting(62, 11));
		// The check runs on the table's values: "big" is one of them, while "none" is only the
		// default.
		assertTrue(strings.hasStringKey(-4628, "big"));
		assertFalse(strings.hasStringKey(-4628, "none"));

		out = new StreamBuffer(64);
		out.writeByte(4);
		out.writeInt(-7);
		// Opcode 6 is the int table, here with one entry mapping 3 to 99; the missing key 4 falls
		// back to the opcode 4 default of -7.
		out.writeByte(6);
		out.writeShort(1);
		out.writeInt(3);
		out.writeInt(99);
		out.writeByte(0);
		SettingsStore ints = new SettingsStore();
		ints.readSettings((byte) -77, readBack(out));
		assertEquals(99, ints.getIntSetting(3, true));
		assertEquals(-7, ints.getIntSetting(4, true));
		assertTrue(ints.hasIntKey(99, (byte) 28));
		assertFalse(ints.hasIntKey(3, (byte) 28));
	}

	@Test
	void quickChatPhraseReadsTextResponsesAndParameterSlots() {
		StreamBuffer out = new StreamBuffer(64);
		// Opcode 2 reads a byte count and that many shorts. Opcode 3 reads a byte slot count and,
		// for each slot, a short type plus as many shorts as that type needs. Opcode 4 clears
		// enabled.
		out.writeByte(1);
		out.writeString("I have <x> of <y>");
		out.writeByte(2);
		out.writeByte(2);
		out.writeShort(40000);
		out.writeShort(5);
		out.writeByte(3);
		out.writeByte(2);
		out.writeShort(6); // type 6 carries two values
		out.writeShort(11);
		out.writeShort(12);
		out.writeShort(999); // unknown type: reads no values
		out.writeByte(4);
		out.writeByte(0);
		TextTemplate phrase = new TextTemplate();
		phrase.decode((byte) 4, readBack(out));
		assertEquals("I have ...x> of ...y>", phrase.getDescription(16));
		assertArrayEquals(new int[] {40000, 5}, phrase.values);
		assertEquals(2, phrase.getCount(0));
		// 12 is the second value of slot 0's type 6; the type-999 slot holds no values, so asking
		// it gives -1.
		assertEquals(12, phrase.getParticleValue(200, 1, 0));
		assertEquals(-1, phrase.getParticleValue(200, 0, 1));
		assertFalse(phrase.enabled);
	}

	@Test
	void spotAnimationReadsModelScaleLightBlendAndColourTables() throws Exception {
		int[][] blends = {{9}, {11}, {12}, {13}, {14, 3}, {15, 600}, {16, -5}};
		// Each expected pair is blendMode and blendParam. Opcode 14's byte is multiplied by 256,
		// so 3 becomes 768, while opcodes 15 and 16 keep their short or int as read.
		int[][] expected = {{3, 8224}, {1, -1}, {4, -1}, {5, -1}, {2, 768}, {3, 600}, {3, -5}};
		for (int b = 0; b < blends.length; b++) {
			StreamBuffer out = new StreamBuffer(64);
			out.writeByte(blends[b][0]);
			if (blends[b][0] == 14)
				out.writeByte(blends[b][1]);
			else if (blends[b][0] == 15)
				out.writeShort(blends[b][1]);
			else if (blends[b][0] == 16)
				out.writeInt(blends[b][1]);
			out.writeByte(0);
			ComponentRegistry def = new ComponentRegistry();
			def.readDefinition((byte) -119, readBack(out));
			assertEquals(expected[b][0], def.blendMode, "opcode " + blends[b][0]);
			assertEquals(expected[b][1], field(def, "blendParam"), "opcode " + blends[b][0]);
		}
		StreamBuffer out = new StreamBuffer(64);
		int[] shorts = {1, 501, 2, 77, 4, 64, 5, 256, 6, 90};
		for (int i = 0; i < shorts.length; i += 2) {
			out.writeByte(shorts[i]);
			out.writeShort(shorts[i + 1]);
		}
		out.writeByte(7);
		out.writeByte(20);
		out.writeByte(8);
		out.writeByte(30);
		out.writeByte(10);
		out.writeByte(40);
		// Opcode 40 reads a byte count and then short source and destination pairs for
		// retexturing; 41 does the same for recolouring, so 5, 6, 7, 8 yield sources 5, 7 and
		// destinations 6, 8.
		out.writeByte(1);
		out.writeShort(1);
		out.writeShort(40000);
		out.writeByte(41);
		out.writeByte(2);
		out.writeShort(5);
		out.writeShort(6);
		out.writeShort(7);
		out.writeShort(8);
		out.writeByte(0);
		ComponentRegistry def = new ComponentRegistry();
		def.readDefinition((byte) -119, readBack(out));
		assertEquals(501, field(def, "modelId"));
		assertEquals(77, def.animationId);
		assertEquals(64, field(def, "scaleX"));
		assertEquals(256, field(def, "scaleY"));
		assertEquals(90, field(def, "rotation"));
		assertEquals(20, field(def, "ambientOffset"));
		assertEquals(30, field(def, "ambientLight"));
		assertTrue(def.flagged);
		assertArrayEquals(new short[] {1}, (short[]) field(def, "retextureSrc"));
		assertArrayEquals(new short[] {(short) 40000}, (short[]) field(def, "retextureDst"));
		assertArrayEquals(new short[] {5, 7}, (short[]) field(def, "recolorSrc"));
		assertArrayEquals(new short[] {6, 8}, (short[]) field(def, "recolorDst"));
	}

	@Test
	void particleEffectorReadsEveryOpcodeAndDropsOpcodeTwosByte() throws Exception {
		StreamBuffer out = new StreamBuffer(64);
		out.writeByte(1);
		out.writeShort(300);
		out.writeByte(2);
		out.writeByte(1); // dropped: not read as opcode 1
		out.writeByte(3);
		out.writeInt(-1);
		out.writeInt(2);
		out.writeInt(3);
		out.writeByte(4);
		out.writeByte(2);
		// Opcode 4 reads a byte for mode and then an int for scale.
		out.writeInt(1000);
		out.writeByte(6);
		out.writeByte(2);
		out.writeByte(8);
		out.writeByte(9);
		out.writeByte(10);
		out.writeByte(0);
		AnimationDefinition def = new AnimationDefinition();
		StreamBuffer in = readBack(out);
		def.decode(in, (byte) 114);
		// Reaching the last byte proves opcode 2's extra byte was consumed rather than decoded as
		// an opcode.
		assertEquals(in.buffer.length, in.position);
		assertEquals(300, field(def, "tableIndex"));
		assertEquals(-1, def.offsetX);
		assertEquals(2, def.offsetY);
		assertEquals(3, def.offsetZ);
		assertEquals(2, def.mode);
		assertEquals(1000, def.scale);
		assertEquals(2, def.flagValue);
		assertEquals(1, def.hasOption);
		assertEquals(1, def.hasOption2);
		assertEquals(true, field(def, "inverted"));
	}

	/** A one-group archive (index 22) on a disk cache in dir, whose group 0 holds files 5, 6, ... */
	static OpcodeCache archiveWith(File dir, byte[]... files) throws Exception {
		return archive(dir, 5, files);
	}

	/** The same with the files numbered from first. */
	static OpcodeCache archiveWith(File dir, int first, byte[]... files) throws Exception {
		return archive(dir, first, files);
	}

	/** An archive (index 22) on a disk cache in dir (made when missing): group g holds the files groups[g], numbered from firstFile. */
	static OpcodeCache archive(File dir, int firstFile, byte[][]... groups) throws Exception {
		dir.mkdirs();
		// Both indexes share one data file; index 255 receives the reference table for archive 22,
		// and index 22 receives its groups.
		CachedFileBuffer data = new CachedFileBuffer(new DiskStore(new File(dir, "dat"), "rw", 1 << 20), 5200, 0);
		FileCache master = new FileCache(255, data, new CachedFileBuffer(new DiskStore(new File(dir, "i255"), "rw", 1 << 16), 6000, 0), 500000);
		FileCache cache = new FileCache(22, data, new CachedFileBuffer(new DiskStore(new File(dir, "i22"), "rw", 1 << 16), 6000, 0), 1000000);
		StreamBuffer table = new StreamBuffer(64 + 16 * groups.length);
		// Five bytes are reserved for a header: byte 0 stays 0, and bytes 1 to 4 later receive the
		// length of what follows.
		table.position = 5;
		table.writeByte(5);
		table.writeByte(0);
		table.writeShort(groups.length);
		for (int g = 0; g < groups.length; g++)
			table.writeShort(g == 0 ? 0 : 1);
		for (int g = 0; g < groups.length; g++) {
			byte[][] files = groups[g];
			StreamBuffer group = new StreamBuffer(1024);
			group.position = 5;
			for (byte[] file : files)
				group.write(file, 0, file.length);
			if (files.length > 1) { // one chunk: each file's size as a delta of the previous one
				for (int f = 0; f < files.length; f++)
					group.writeInt(files[f].length - (f == 0 ? 0 : files[f - 1].length));
				group.writeByte(1);
			}
			int length = group.position - 5;
			group.writeShort(1); // version trailer on disk
			group.buffer[0] = 0;
			group.position = 1;
			group.writeInt(length);
			// The group is its 5 header bytes, the payload and the 2 trailer bytes, so a 6-byte
			// payload makes 13 bytes.
			byte[] groupBytes = Arrays.copyOf(group.buffer, length + 7);
			cache.writeFile(true, groupBytes, groupBytes.length, g);
			// The checksum covers everything except the 2 trailer bytes.
			table.writeInt(IndexProvider.crc(groupBytes, groupBytes.length - 2));
		}
		for (byte[][] files : groups)
			table.writeInt(1);
		for (byte[][] files : groups)
			table.writeShort(files.length);
		for (byte[][] files : groups)
			for (int f = 0; f < files.length; f++)
				table.writeShort(f == 0 ? firstFile : 1);
		int end = table.position;
		table.position = 1;
		// The length written into the header counts only what follows the 5 header bytes.
		table.writeInt(end - 5);
		byte[] tableBytes = Arrays.copyOf(table.buffer, end);
		master.writeFile(true, tableBytes, tableBytes.length, 22);
		return new OpcodeCache(new IndexProvider(22, IndexProvider.crc(tableBytes, tableBytes.length), null, master, cache, false), false, 0);
	}

	@Test
	void varbitLoaderDecodesFromTheArchiveOnceThenReturnsTheCachedDefinition(@TempDir File dir) throws Exception {
		// One file, number 5: opcode 1 with the short 9 and bits 4 to 6, followed by the end
		// opcode.
		BaseOffset loader = new BaseOffset(null, 0, archiveWith(dir, new byte[] {1, 0, 9, 4, 6, 0}));
		LogicalViewport varbit = loader.lookup(5, true);
		assertEquals(9, varbit.index);
		assertEquals(4, varbit.shift);
		assertEquals(6, varbit.endBit);
		assertSame(varbit, loader.lookup(5, true));
		// Looking up file 6 must not hand back the definition cached for file 5.
		assertNotSame(varbit, loader.lookup(6, true));
	}
}
