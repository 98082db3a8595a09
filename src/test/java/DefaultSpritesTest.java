import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Canvas;
import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The defaults (index 28 group 3) name the default sprite groups; the last loading stage loads them for the drawing. */
class DefaultSpritesTest {
	/** Decodes opcode 1 with the groups ids, the bytes tail, opcode 2 with model, the end. */
	private static void decode(int[] ids, int model, int... tail) {
		StreamBuffer defaults = new StreamBuffer(64);
		defaults.writeByte(1);
		for (int id : ids)
			defaults.writeShort(id);
		for (int b : tail)
			defaults.writeByte(b);
		defaults.writeByte(2);
		defaults.writeShort(model);
		defaults.writeByte(0);
		LocalPlayerSync.wrapBuffer((byte) -115, Arrays.copyOf(defaults.buffer, defaults.position));
	}

	@AfterEach
	void reset() {
		// Puts back 15 zero ids and model 65535 so the next test does not start from this test's
		// defaults.
		decode(new int[15], 65535);
	}

	/** count blank 1x1 sprites: per sprite flags and pixel, canvas size, palette size - 1, offsets, sizes, count. */
	private static byte[] sprites(int count) {
		// Each sprite takes 10 bytes (a flag short plus four shorts in the tables), and the fixed
		// parts take 7: 3 sprites need 37 bytes.
		StreamBuffer data = new StreamBuffer(10 * count + 7);
		for (int i = 0; i < count; i++)
			data.writeShort(0);
		data.writeShort(1);
		data.writeShort(1);
		data.writeByte(0);
		for (int part = 0; part < 4; part++)
			for (int i = 0; i < count; i++)
				data.writeShort(part < 2 ? 0 : 1);
		data.writeShort(count);
		return data.buffer;
	}

	@Test
	void theDefaultsNameTheSpriteGroupsAndEachIsLoadedIntoTheHolderTheDrawingReads(@TempDir File dir) throws Exception {
		int[] ids = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
		decode(ids, 7, 9); // an unknown opcode (9) reads nothing
		assertArrayEquals(ids, LoadedEntryCounter.spriteIds());
		assertEquals(7, AngleConstants.angle);

		// group g holds g - 2 sprites, so each holder's length tells which group it came from
		byte[][][] groups = new byte[18][][];
		for (int g = 0; g < groups.length; g++)
			groups[g] = new byte[][] {sprites(Math.max(1, g - 2))};
		Canvas canvas = new Canvas();
		canvas.setSize(8, 8);
		DisplayTarget toolkit = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null);
		try {
			CacheBaseSub1.loadDefaultSprites(toolkit, ConfigDecodeTest.archive(dir, 0, groups), (byte) 81);
		} finally {
			// Released in finally so a failed load does not leave the context held.
			toolkit.releaseSlot(false);
		}
		// Lengths map back to the id list: 1 is group 3 (the first id), 15 is group 17 (the last).
		assertEquals(1, DefaultSprites.healthBar.length);
		assertEquals(2, DefaultBarSprites.timerBar.length);
		assertEquals(3, NpcNode.headIconSprites.length);
		assertEquals(4, MinimapIconSprites.icons.length);
		assertEquals(5, HintArrowSprites.sprites.length);
		assertEquals(8, HitmarkSprites.sprites.length);
		assertEquals(9, ArrowSprites.arrowSprites.length);
		assertEquals(10, FlagSprites.flagSprites.length);
		assertEquals(11, PvpSprites.icons.length);
		assertEquals(12, SpriteCache.sprites.length);
		assertNotNull(SpriteDrawing.rotatedDrawer);
		assertNotNull(CameraYaw.sprite);
		assertEquals(15, MinimapEdgeSprites.arrows.length);
	}
}
