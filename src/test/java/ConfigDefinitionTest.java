/*
 * Walks the larger definition decoders through their opcodes, using streams built by a chained
 * byte writer, and then checks the decoded fields, some of them by reflection. Particle emitters,
 * sequences and items are decoded straight from a stream, and each of these three tests first
 * asserts that its main stream was read to the last byte. The definitions of
 * ObjectDefinitionLoader and LocLoader are loaded from disk caches built by ConfigDecodeTest.
 * Those tests also check caching, the loader's extra-options flag, items built from templates and
 * members masking.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The large config types, each walked through every opcode its decoder reads. */
class ConfigDefinitionTest {
	/** Builds a definition's bytes: b writes bytes, s shorts, i ints, t strings. */
	static final class Bytes {
		/**
		 * Each call appends to one 1024-byte buffer and returns the builder, so a definition can
		 * be written as a single chain.
		 */
		final StreamBuffer out = new StreamBuffer(1024);
		Bytes b(int... v) { for (int x : v) out.writeByte(x); return this; }
		Bytes s(int... v) { for (int x : v) out.writeShort(x); return this; }
		Bytes i(int... v) { for (int x : v) out.writeInt(x); return this; }
		Bytes t(String v) { out.writeString(v); return this; }
		/**
		 * end adds the terminating opcode 0, and in calls end, so calling either one twice writes
		 * a second 0.
		 */
		byte[] end() { out.writeByte(0); return Arrays.copyOf(out.buffer, out.position); }
		StreamBuffer in() { return new StreamBuffer(end()); }
	}

	static Object field(Object owner, String name) throws Exception {
		return ConfigDecodeTest.field(owner, name);
	}

	@Test
	void particleEmitterReadsEveryOpcode() throws Exception {
		Bytes bytes = new Bytes().b(1).s(10, 20, 30, 40).b(2, 9).b(3).i(5, 6).b(4, 200, -3).b(6).i(0x11223344, 0x55667788)
				.b(7).s(11, 12).b(8).s(13, 14).b(9, 2).s(3, 4).b(10, 1).s(7).b(12, -1).b(13, 3).b(14).s(15).b(15).s(16)
				.b(16, 0).s(17, 18).b(1).b(17).s(19).b(18).i(-20).b(19, 21).b(20, 22).b(21, 23).b(22).i(24).b(23, 25).b(24)
				.b(25, 1).s(26).b(26).b(27).s(1).b(28, 27).b(29).s(-1).b(30).b(31).s(1, 3).b(32).b(33);
		StreamBuffer in = bytes.in();
		SequenceFrame def = new SequenceFrame();
		def.decode(in, (byte) 0);
		assertEquals(in.buffer.length, in.position);
		// Opcode 1's four shorts come back multiplied by 8: 10 becomes 80 and 40 becomes 320.
		assertEquals((short) 80, def.left);
		assertEquals((short) 160, def.right);
		assertEquals((short) 240, def.top);
		assertEquals((short) 320, def.sizeY);
		assertEquals(5, def.rangeBottom);
		assertEquals(6, def.rangeTop);
		// Opcode 4's first byte, 200, is read unsigned; its second, -3, is read signed.
		assertEquals(200, def.originX);
		assertEquals(-3, def.originY);
		assertEquals(0x11223344, field(def, "tintBottom"));
		assertEquals(0x55667788, field(def, "tintTop"));
		assertEquals(11, def.frameWidth);
		assertEquals(12, def.frameHeight);
		assertEquals(13, def.resizeWidth);
		assertEquals(14, def.resizeHeight);
		// Opcodes 9 and 10 each read a byte count and that many shorts.
		assertArrayEquals(new int[] {3, 4}, def.frameIndices);
		assertArrayEquals(new int[] {7}, def.frameOffsets);
		assertEquals(-1, def.rotationTarget);
		assertEquals(3, def.blendMode);
		assertEquals(15, def.shadowMode);
		assertEquals(16, def.alternateFrameIndex);
		assertFalse(def.extraFlagB);
		assertEquals(17, def.linkedSoundId);
		assertEquals(18, def.extraHeight2);
		assertTrue(def.extraFlag2);
		assertEquals(19, def.extraHeight);
		assertEquals(-20, def.tintColor);
		assertEquals(21, def.anchorIndex);
		assertEquals(22, field(def, "blueFactor"));
		assertEquals(23, field(def, "redColour"));
		assertEquals(24, def.blueTarget);
		assertEquals(25, field(def, "bluePercent"));
		assertFalse(def.smoothScale);
		assertArrayEquals(new int[] {26}, def.frameSounds);
		assertFalse(def.alphaEnabled);
		// The shorts of opcodes 27 and 31 are scaled by 16384: 1 gives 16384 and 3 gives 49152.
		assertEquals(16384, def.rotateSpan);
		assertEquals(27, field(def, "scalePercent"));
		assertTrue(def.overrideFlag);
		assertEquals(16384, def.clipStart);
		assertEquals(49152, def.clipEnd);
		assertFalse(def.cacheFlag);
		assertTrue(def.hideFlag);
		assertTrue(def.loops);

		def = new SequenceFrame();
		// Opcode 5's short 2 sets both clip bounds to 2 × 16384 = 32768, and with this stream
		// loops ends false, where the first stream left it true.
		def.decode(new Bytes().b(5).s(2).b(34).in(), (byte) 0);
		assertEquals(32768, def.clipStart);
		assertEquals(32768, def.clipEnd);
		assertFalse(def.loops);
	}

	@Test
	void sequenceReadsFramesFlagsAndModelTablesThenFillsUnsetDefaults() throws Exception {
		// Opcode 1 reads a short count, that many low shorts and then as many high shorts. So 17
		// with 3 becomes 3 << 16 | 17 = 196625, and 18 with 0 stays 18. Opcode 12 pairs its values
		// in the same way.
		StreamBuffer in = new Bytes().b(1).s(2).s(100, 101).s(17, 18).s(3, 0).b(2).s(40).b(3, 2, 7, 255).b(4).b(5, 6).b(6).s(41)
				.b(7).s(42).b(8, 9).b(9, 1).b(10, 1).b(11, 0).b(12, 2).s(1, 65535).s(2, 0).b(13).s(3).b(2).i(0x80012345).s(9).b(0)
				.b(1).s(8).b(14).b(15).b(16).b(17, 43).b(18).in();
		LocRouteDef def = new LocRouteDef();
		def.decodeProperties(in, false);
		// applyDefaults runs only after decoding, so it sees which values the stream set.
		def.applyDefaults(0);
		assertEquals(in.buffer.length, in.position);
		assertArrayEquals(new int[] {100, 101}, def.baseIndices);
		assertArrayEquals(new int[] {3 << 16 | 17, 18}, def.modelRefs);
		assertEquals(40, def.mapIcon);
		assertTrue(def.flagTable[7] && def.flagTable[255] && !def.flagTable[6]);
		assertEquals(6, def.wallType);
		assertEquals(41, def.animationId);
		assertEquals(42, def.scaleLimit);
		assertEquals(9, def.priority);
		assertEquals(1, def.clipType);
		assertEquals(1, def.routeType);
		assertEquals(0, def.layerType);
		assertArrayEquals(new int[] {2 << 16 | 1, 65535}, (int[]) field(def, "altIds"));
		// Opcode 13 gives a short count of entries, each holding a byte count of values.
		// 0x80012345 comes back as 0x12345, while 9 and 8, written as shorts, read as written, so
		// each value may take either width. An entry with a zero count stays null.
		assertArrayEquals(new int[] {0x12345, 9}, def.multiModelRefs[0]);
		assertNull(def.multiModelRefs[1]);
		assertArrayEquals(new int[] {8}, def.multiModelRefs[2]);
		assertTrue(def.flipped && def.hasAltModels && def.useAltFlags && def.skipShadow);
		assertEquals(43, def.ambient);

		LocRouteDef plain = new LocRouteDef();
		plain.decodeProperties(new Bytes().in(), false);
		plain.applyDefaults(0);
		LocRouteDef flagged = new LocRouteDef();
		// An opcode 3 with no flags still changes the defaults: route and clip type become 2,
		// where an empty stream leaves them at 0.
		flagged.decodeProperties(new Bytes().b(3, 0).in(), false);
		flagged.applyDefaults(0);
		assertEquals(0, plain.routeType);
		assertEquals(0, plain.clipType);
		assertEquals(2, flagged.routeType);
		assertEquals(2, flagged.clipType);
	}

	@Test
	void itemReadsEveryOpcodeAndHidesHiddenOptions() {
		StreamBuffer in = new Bytes().b(1).t("Rune axe").b(2).s(500).b(3).b(4).b(5).i(12800).b(6).s(900, 10, 20, 30, 65535, 4)
				.b(7, 2).s(61, 62).b(8, 1).s(63).b(10).t("Take").b(14).t("Hidden").b(15).t("Wield").b(19).t("Drop")
				.b(20, 1).s(1, 2).b(21, 1).s(3, 4).b(22).s(70, 71).b(23).s(72, 73).b(24, 2).s(80, 2, 81, 5).b(25)
				.b(26, 2).i(-1, 7).b(27, -2, 3).b(249, 2, 1, 0, 1, 0).t("axe").b(0, 0, 0, 2).i(99).in();
		ItemDefinition def = new ItemDefinition();
		def.decode(true, in);
		assertEquals(in.buffer.length, in.position);
		assertEquals("Rune axe", def.name);
		assertEquals(500, def.modelId);
		assertEquals(1, def.stackable);
		assertTrue(def.membersOnly);
		assertEquals(12800, def.value);
		// 65535 written as a short comes back as -1 for xOffset.
		assertArrayEquals(new int[] {900, 10, 20, 30, -1, 4}, new int[] {def.zoom, def.xAngle, def.yAngle, def.zAngle, def.xOffset, def.yOffset});
		assertArrayEquals(new int[] {61, 62}, def.wornModels);
		assertArrayEquals(new int[] {63}, def.femaleWornModels);
		// The "Hidden" ground option is dropped, so only Take, from opcode 10, fills a slot.
		assertArrayEquals(new String[] {"Take", null, null, null, null}, def.groundOptions);
		// Opcode 15 fills inventory slot 0 and opcode 19 fills slot 4.
		assertArrayEquals(new String[] {"Wield", null, null, null, "Drop"}, def.inventoryOptions);
		assertArrayEquals(new short[] {1}, def.recolourFrom);
		assertArrayEquals(new short[] {2}, def.recolourTo);
		assertArrayEquals(new short[] {3}, def.retextureFrom);
		assertArrayEquals(new short[] {4}, def.retextureTo);
		assertEquals(70, def.templateLinkId);
		assertEquals(71, def.templateId);
		assertEquals(72, def.altLinkId);
		assertEquals(73, def.altTemplateId);
		assertEquals(81, def.stackVariantIds[1]);
		assertEquals(5, def.stackAmounts[1]);
		assertEquals(1, def.hiddenFlag);
		assertArrayEquals(new int[] {-1, 7}, def.extraValues);
		assertTrue(def.extraEnabled);
		assertEquals(-2, def.ambient);
		assertEquals(3, def.contrast);
		// Opcode 249 reads a byte count of params, each made of a type byte (1 for a string, 0 for
		// an int), a 3-byte key and the value. Key bytes 0, 1, 0 make 256, and 0, 0, 2 make 2.
		assertEquals("axe", ((StringNode) def.paramTable.get(-1, 256L)).text);
		assertEquals(99, ((IntegerNode) def.paramTable.get(-1, 2L)).value);
	}

	/** Every opcode the NPC decoder reads (150-154 only count when the loader shows extra options). */
	static byte[] npcBytes() {
		return new Bytes().b(1, 2).s(7, 65535).b(2).t("Guard").b(12, 3).b(30).t("Talk").b(40, 1).s(5, 6).b(41, 1).s(8, 9)
				.b(42, 2, -1, 4).b(60, 1).s(10).b(93).b(95).s(11).b(97).s(12).b(98).s(13).b(99).b(100, -4).b(101, 3).b(102).s(14)
				.b(103).s(15).b(106).s(16, 65535).b(0).s(17).b(107).b(109).b(111).b(113).s(18, 19).b(114, -5, 6).b(118).s(20, 21, 22)
				.b(1).s(23, 65535).b(119, -7).b(121, 1, 1, 1, -2, 3).b(122).s(24).b(123).s(25).b(125, -8).b(127).s(26).b(128, 77)
				.b(134).s(27, 65535, 28, 29).b(30).b(135, 31).s(32).b(136, 33).s(34).b(137).s(35).b(138).s(36).b(139).s(37)
				.b(140, 38).b(141).b(142).s(39).b(143).b(151).t("Steal").b(155, 1, -2, 3, 4).b(158).b(159).b(160, 1).s(40).b(161)
				.b(249, 2, 1, 0x81, 0).t("x").b(0, 5).i(-9).end();
	}

	@Test
	void npcLoaderDecodesEveryOpcodeOnceAndCachesTheDefinition(@TempDir File dir) throws Exception {
		new File(dir, "a").mkdir();
		new File(dir, "b").mkdir();
		// Each loader gets its own cache folder, because the archive builder writes its data and
		// index files under fixed names in the folder it is given.
		ObjectDefinitionLoader loader = new ObjectDefinitionLoader(null, 0, true, ConfigDecodeTest.archiveWith(new File(dir, "a"), npcBytes()), null);
		ObjectDefinition def = loader.getDefinition((byte) 0, 5);
		assertSame(def, loader.getDefinition((byte) 0, 5));
		// Opcode 1's model id of 65535 reads back as -1.
		assertArrayEquals(new int[] {7, -1}, def.mainModelIds);
		assertEquals("Guard", def.objectName);
		assertEquals(3, def.minimapStyle);
		// Steal comes from opcode 151 and lands in slot 1 only because this loader was built with
		// true; the second loader, built with false, leaves that slot null.
		assertArrayEquals(new String[] {"Talk", "Steal", null, null, null}, def.paramStrings);
		assertArrayEquals(new short[] {5}, (short[]) field(def, "recolorFrom"));
		assertArrayEquals(new short[] {6}, (short[]) field(def, "recolorTo"));
		assertArrayEquals(new short[] {8}, (short[]) field(def, "retextureFrom"));
		assertArrayEquals(new short[] {9}, (short[]) field(def, "retextureTo"));
		assertArrayEquals(new byte[] {-1, 4}, (byte[]) field(def, "recolorIndices"));
		assertArrayEquals(new int[] {10}, (int[]) field(def, "modelIds"));
		assertFalse(def.isClickable);
		assertEquals(11, def.categoryId);
		assertEquals(12, field(def, "scaleX"));
		assertEquals(13, field(def, "scaleY"));
		assertTrue(def.flatShading);
		assertEquals(-4, field(def, "lightingBias"));
		assertEquals(15, field(def, "lightingOffset"));
		assertEquals(14, def.maxZoom);
		assertEquals(15, def.fogDensity);
		assertFalse(def.blocksPathing);
		assertFalse(def.castShadow);
		assertFalse(def.isSolid);
		assertEquals((short) 18, def.fogStart);
		assertEquals((short) 19, def.fogEnd);
		assertEquals((byte) -5, def.lodBias);
		assertEquals((byte) 6, def.shadowLevel);
		assertEquals(20, field(def, "varpIndex"));
		assertEquals(21, field(def, "varpIndex2"));
		assertArrayEquals(new int[] {23, -1, 22}, def.childIds);
		assertEquals((byte) -7, def.ambientLevel);
		assertArrayEquals(new int[] {1, -2, 3}, ((int[][]) field(def, "transformTable"))[1]);
		assertEquals(24, def.mapAreaId);
		assertEquals(25, def.groupId);
		assertEquals((byte) -8, def.shadowBias);
		assertEquals(26, def.textureId);
		// Opcode 134 reads four shorts and a byte, and 65535 again reads as -1.
		assertArrayEquals(new int[] {27, -1, 28, 29, 30}, new int[] {def.seqIdA, def.seqIdB, def.seqIdC, def.seqIdD, def.sizeOffset});
		assertEquals(31, def.contourStrength);
		assertEquals(32, def.lowDetailId);
		assertEquals(33, def.mapDecor);
		assertEquals(34, def.scaleDepth);
		assertEquals(35, def.fadeDistance);
		assertEquals(36, def.mapSceneId);
		assertEquals(37, def.alternateId);
		assertEquals(38, def.opacity);
		assertTrue(def.ignoreClipping);
		assertEquals(39, def.contourId);
		assertTrue(def.hasSolidCollision);
		assertArrayEquals(new byte[] {1, -2, 3, 4}, new byte[] {(byte) field(def, "lightDirX"), (byte) field(def, "lightDirY"), (byte) field(def, "lightDirZ"), (byte) field(def, "lightAmount")});
		assertEquals(0, def.animState);
		assertArrayEquals(new int[] {40}, def.altModelIds);
		assertTrue(def.hideActions);
		// Both params come from opcode 249 at the end of the stream.
		assertEquals("x", def.getParamString(128, null, true));
		assertEquals(-9, def.getParamInt(5, 0, (byte) 120));

		ObjectDefinitionLoader plain = new ObjectDefinitionLoader(null, 0, false, ConfigDecodeTest.archiveWith(new File(dir, "b"), npcBytes()), null);
		assertNull(plain.getDefinition((byte) 0, 5).paramStrings[1]);
	}

	@Test
	void itemLoaderFillsNotesFromTheirTemplatesMasksMembersItemsAndCaches(@TempDir File dir) throws Exception {
		// Files 5, 6 and 7 of the archive: an item, a template with model and view values, and an
		// item that links to both through opcode 22.
		byte[] axe = new Bytes().b(1).t("Rune axe").b(2).s(500).b(4).b(5).i(12800).b(15).t("Wield").end();
		byte[] note = new Bytes().b(2).s(99).b(6).s(900, 1, 2, 3, 4, 5).end();
		byte[] notedAxe = new Bytes().b(22).s(5, 6).end();
		LocLoader members = new LocLoader(null, 0, true, null, ConfigDecodeTest.archiveWith(dir, axe, note, notedAxe), null);
		ItemDefinition noted = members.getItemDefinition(-1, 7);
		assertSame(noted, members.getItemDefinition(-1, 7));
		// The noted item takes its name, value and members flag from item 5 and its model and zoom
		// from template 6.
		assertEquals("Rune axe", noted.name);
		assertEquals(12800, noted.value);
		assertEquals(99, noted.modelId);
		assertEquals(900, noted.zoom);
		assertEquals(1, noted.stackable);
		assertTrue(noted.membersOnly);
		assertEquals("Take", noted.groundOptions[2]);
		// Drop sits in slot 4 even though item 5's stream set only Wield, so that slot defaults to
		// Drop.
		assertArrayEquals(new String[] {"Wield", null, null, null, "Drop"}, members.getItemDefinition(-1, 5).inventoryOptions);

		// With members turned off, the members-only item 5 loses its name and every option except
		// Drop, and item 6, which sets no name, reads as the text "null".
		members.setMembers(false, (byte) 100);
		ItemDefinition masked = members.getItemDefinition(-1, 5);
		assertEquals("Members object", masked.name);
		assertArrayEquals(new String[] {null, null, null, null, "Drop"}, masked.inventoryOptions);
		assertEquals("null", members.getItemDefinition(-1, 6).name);
	}

	@Test
	void hiddenMembersItemsDoNotShareTheCheckOptionOfItem2550(@TempDir File dir) throws Exception {
		byte[][][] groups = new byte[10][][];
		for (int g = 0; g < 9; g++)
			groups[g] = new byte[][] {new Bytes().end()};
		// group 9 from file 246: items 2550 and 2551, both members-only
		groups[9] = new byte[][] {new Bytes().b(1).t("Ring").b(4).end(), new Bytes().b(1).t("Axe").b(4).end()};
		// A firstFile of 246 numbers every group's files from 246, and item ids are group × 256 +
		// file: 9 × 256 + 246 = 2550, and 247 gives 2551.
		LocLoader free = new LocLoader(null, 0, false, null, ConfigDecodeTest.archive(dir, 246, groups), null);
		// Decoding 2550 first means that an option it gained would show up on 2551 if the two
		// items shared an options array.
		free.getItemDefinition(-1, 2550);
		assertArrayEquals(new String[] {null, null, null, null, "Drop"}, free.getItemDefinition(-1, 2551).inventoryOptions);
	}
}
