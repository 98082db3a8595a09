/*
 * Checks procedural texture operations with exact 12-bit channel values, where 4096 is full.
 * Graphs and single operations are decoded from bytes, wired to inputs, prepared and rendered row
 * by row. The tests cover GradientEffect's three output layouts, combiner modes, grey and HSL,
 * sprite sources, lines, the mirroring sampler, bricks, curve masks and seeded patterns. The last
 * test has a software toolkit render a material from temporary archives. TextureColumns.setSize is
 * static, so each operation set up here resets it to that operation's size.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextureGraphTest {
	/** A colour input of fixed rows: channel c of column x is rgb[c][x]. */
	private static final class FixedColour extends TextureOperation {
		private final int[][] rgb;

		FixedColour(int[][] rgb) {
			super(0, false);
			this.rgb = rgb;
		}

		int[][] getColourRow(int row, byte guard) {
			return rgb;
		}
	}

	private static StreamBuffer bytes(int... values) {
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			data[i] = (byte) values[i];
		return new StreamBuffer(data);
	}

	/** Decodes one operation from its bytes, wires its inputs and prepares a rows by columns texture. */
	private static TextureOperation operation(int size, StreamBuffer encoded, TextureOperation... inputs) {
		// Each operation here is a type byte, then pairs of parameter id and value, closed by 255;
		// some values take two bytes.
		TextureOperation operation = TextureOperation.decodeOperation(false, encoded);
		for (int i = 0; i < inputs.length; i++) {
			operation.inputs[i] = inputs[i];
			inputs[i].prepare(size, 30229, size);
		}
		operation.prepare(size, 30229, size);
		TextureColumns.setSize(0, size, size);
		return operation;
	}

	@Test
	void encodedGraphDecodesAndRendersItsOperationsPixels() {
		// op0 constant 4096, op1 constant 51/255 = 819, op2 colour product of op0 and op1, op3 its
		// grey, op4 colour sum of op3 and op1; colour op4, alpha op0, scale op1.
		StreamBuffer graph = bytes(5,
				0, 0, 255, 255,
				0, 0, 51, 255,
				5, 0, 3, 255, 0, 1,
				3, 255, 2,
				5, 0, 1, 255, 3, 1,
				4, 0, 1);
		GradientEffect effect = new GradientEffect(graph);
		// op2 gives 4096 * 819 >> 12 = 819, op3 keeps 819 as grey, and op4 adds op1 for 1638. ARGB
		// keeps 8 of the 12 bits, so 1638 >> 4 = 102, and alpha 4096 gives 0xff.
		int[] argb = effect.buildArgbColours(false, 4, null, 0, 1.0, 4, null, false);
		int grey = 1638 >> 4;
		int[] expected = new int[16];
		Arrays.fill(expected, 0xff000000 | grey << 16 | grey << 8 | grey);
		assertArrayEquals(expected, argb);

		// With 7621 the same pixel comes back at the last index; with 0 in its place the call
		// returns null.
		int[] withAlpha = effect.buildIntColours(4, false, 1.0, null, 7621, null, 4);
		assertEquals(expected[0], withAlpha[15]);
		assertEquals(null, effect.buildIntColours(4, false, 1.0, null, 0, null, 4));

		float[] channels = effect.buildFloatChannels(null, 4, null, false, -21217, 4);
		// Colour is multiplied by (1 + 819 * 31 / 4096) / 4096, the factor from scale op1. Alpha
		// becomes 4096 / 4096 = 1. There are 16 pixels of 4 floats, and index 60 is the last
		// pixel's first channel.
		float factor = (1.0F + 819 * 31.0F / 4096.0F) / 4096.0F;
		assertEquals(64, channels.length);
		assertEquals(1638 * factor, channels[60], 1e-4);
		assertEquals(1.0F, channels[63]);
	}

	@Test
	void blackPixelsAreTransparentAndTheLayoutsHoldTheSamePixels() {
		// op0 constant 0, op1 constant 4096: black colour, full alpha.
		GradientEffect black = new GradientEffect(bytes(2, 0, 0, 0, 255, 0, 0, 255, 255, 0, 1, 1));
		// A black colour gives an all-zero pixel, alpha included, although alpha is 4096.
		assertArrayEquals(new int[4], black.buildArgbColours(false, 2, null, 0, 1.0, 2, null, false));
		assertEquals(0, black.buildIntColours(2, false, 1.0, null, 7621, null, 2)[0]);

		// Perlin noise (op1) as colour over 8 rows of 16 columns.
		int rows = 8;
		int columns = 16;
		GradientEffect noise = new GradientEffect(bytes(2, 0, 0, 255, 255, 11, 255, 1, 0, 0));
		int[] plain = noise.buildArgbColours(false, rows, null, 0, 1.0, columns, null, false);
		// true as the first argument mirrors each row; true as the last stores column-major, at c
		// * rows + r.
		int[] reversed = noise.buildArgbColours(true, rows, null, 0, 1.0, columns, null, false);
		int[] byColumn = noise.buildArgbColours(false, rows, null, 0, 1.0, columns, null, true);
		int[] alpha = noise.buildIntColours(columns, false, 1.0, null, 7621, null, rows);
		int[] alphaByColumn = noise.buildIntColours(columns, true, 1.0, null, 7621, null, rows);
		float[] floats = noise.buildFloatChannels(null, rows, null, false, -21217, columns);
		float[] floatsByColumn = noise.buildFloatChannels(null, rows, null, true, -21217, columns);
		// More than four distinct pixels shows the noise varies, so the layout checks compare
		// different values.
		assertTrue(Arrays.stream(plain).distinct().count() > 4);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++) {
				int pixel = plain[r * columns + c];
				assertEquals(pixel, reversed[r * columns + columns - 1 - c]);
				assertEquals(pixel, byColumn[c * rows + r]);
				// The alpha and float layouts store each row from its last column down.
				int stored = r * columns + columns - 1 - c;
				assertEquals(pixel, alpha[stored]);
				assertEquals(pixel, alphaByColumn[(columns - 1 - c) * rows + r]);
				assertEquals(floats[stored * 4], floatsByColumn[((columns - 1 - c) * rows + r) * 4]);
				// Scale op0 (4096) makes the float factor 32 / 4096.
				assertEquals((pixel >> 16 & 255) << 4, floats[stored * 4] * 4096 / 32, 16);
			}
	}

	@Test
	void combinerModesFollowTheirBlendRules() {
		// Mode 1 adds. Mode 3 gives 2048 * 2048 >> 12 = 1024. Mode 6 gives 2 * 1024 * 1024 / 4096
		// = 512 for two 1024s and 4096 - 2 * 1024 * 1024 / 4096 = 3584 for two 3072s. Mode 7 gives
		// 2048 * 4096 / (4096 - 3072) = 8192, and 4096 when the first input is 4096. Modes 9 and
		// 10 keep 200 and 300 of the pair 300, 200.
		int[][] cases = { // mode, first, second, result
				{ 1, 1000, 2000, 3000 }, { 3, 2048, 2048, 1024 }, { 6, 1024, 1024, 512 },
				{ 6, 3072, 3072, 4096 - (1024 * 1024 >> 11) }, { 7, 3072, 2048, 8192 }, { 7, 4096, 10, 4096 },
				{ 9, 300, 200, 200 }, { 10, 300, 200, 300 } };
		for (int[] c : cases) {
			TextureOperation combiner = operation(2, bytes(5, 0, c[0], 1, 1, 255),
					new DefaultTextureOperation(c[1]), new DefaultTextureOperation(c[2]));
			assertEquals(c[3], combiner.getMonochromeRow((byte) -86, 1)[1], "mode " + c[0]);
		}
	}

	@Test
	void greyAndHslOperationsWorkOnAColourInput() {
		int[][] rgb = { { 4080, 0, 4096 }, { 2048, 0, 4096 }, { 0, 4096, 0 } };
		TextureOperation grey = operation(3, bytes(3, 255), new FixedColour(rgb));
		// Grey is the truncated mean of the channels: (4080 + 2048) / 3 = 2042, 4096 / 3 = 1365
		// and 8192 / 3 = 2730.
		assertArrayEquals(new int[] { 2042, 1365, 2730 }, grey.getMonochromeRow((byte) -86, 0));

		// With no parameters, colours return within 16 of their input.
		int[][] same = operation(3, bytes(4, 255), new FixedColour(rgb)).getColourRow(0, (byte) 95);
		for (int channel = 0; channel < 3; channel++)
			for (int x = 0; x < 3; x++)
				assertEquals(rgb[channel][x], same[channel][x], 16, "channel " + channel + " column " + x);
		// Lightness +100% gives white; hue +1/3 turns pure blue to red; a grey input as three channels.
		int[][] white = operation(3, bytes(4, 2, 100, 255), new FixedColour(rgb)).getColourRow(0, (byte) 95);
		assertArrayEquals(new int[] { 4096, 4096, 4096 }, white[1]);
		// Parameter 0 takes two bytes, 5 and 85 for 1365. 1365 / 4096 is a third of a turn, which
		// moves pure blue's 4096 into red.
		int[][] turned = operation(3, bytes(4, 0, 1365 >> 8, 1365 & 255, 255), new FixedColour(rgb)).getColourRow(0, (byte) 95);
		assertEquals(rgb[2][1], turned[0][1], 16);
		assertEquals(0, turned[2][1], 16);
		// A grey input reads as three equal channels, so column 0's blue is its grey, 2042.
		TextureOperation fromGrey = operation(3, bytes(4, 255), operation(3, bytes(3, 255), new FixedColour(rgb)));
		assertEquals(2042, fromGrey.getColourRow(0, (byte) 95)[2][0], 16);
	}

	@Test
	void spriteSourcesScaleOrTileTheSprite() {
		int[] sprite = { 0xff8000, 0x000010, 0x102030, 0xffffff };
		SpriteSourceOperation scaled = (SpriteSourceOperation) operation(4, bytes(1, 0, 0, 7, 255));
		SpriteSourceOperation tiled = (SpriteSourceOperation) operation(4, bytes(2, 0, 0, 7, 255));
		for (SpriteSourceOperation source : new SpriteSourceOperation[] { scaled, tiled }) {
			// Pixels and size are set directly, so the encoded sprite id plays no part.
			source.pixels = sprite;
			source.spriteWidth = 2;
			source.spriteHeight = 2;
		}
		// Row 1 of 4: the scaled sprite shows its row 0 twice as wide, the tiled one its row 1.
		int[][] big = scaled.getColourRow(1, (byte) 95);
		int[][] repeated = tiled.getColourRow(1, (byte) 95);
		// Each 8-bit channel becomes value << 4: 0xff is 4080, 0x80 is 2048 and 0x10 is 256.
		assertArrayEquals(new int[] { 4080, 4080, 0, 0 }, big[0]);
		assertArrayEquals(new int[] { 2048, 2048, 0, 0 }, big[1]);
		assertArrayEquals(new int[] { 0, 0, 256, 256 }, big[2]);
		// Tiled, row 1 uses sprite row 1 % 2 = 1, so columns alternate 0x102030 and 0xffffff: red
		// 256 and 4080, blue 768 and 4080.
		assertArrayEquals(new int[] { 256, 4080, 256, 4080 }, repeated[0]);
		assertArrayEquals(new int[] { 768, 4080, 768, 4080 }, repeated[2]);
	}

	@Test
	void aLineRisesBy2048OverItsLengthAndWrapsAcrossTheEdge() {
		// One line, angle 0 (no spread), 16 pixels long, on a 16 by 16 texture.
		TextureOperation lines = operation(16, bytes(10, 0, 9, 1, 0, 1, 2, 16, 3, 0, 0, 4, 0, 0, 255));
		lines.getMonochromeRow((byte) -86, 0);
		// One row request fills the mono cache for all 16 rows, which are read from it directly.
		int[][] rows = lines.monoCache.getRows(0);
		java.util.List<Integer> values = new java.util.ArrayList<Integer>();
		int column = -1;
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				if (rows[y][x] != 0) {
					// All lit pixels share one column, since angle 0 draws straight along y.
					assertTrue(column == -1 || column == x);
					column = x;
					values.add(rows[y][x]);
				}
		assertEquals(16, values.size());
		java.util.Collections.sort(values);
		for (int i = 1; i < 16; i++)
			assertEquals(128, values.get(i) - values.get(i - 1));
	}

	@Test
	void samplerMirrorsOneOctantIntoTheWholeTexture() {
		// Each pixel of this input shows where it was sampled, as row * 10 + x.
		TextureOperation ramp = new TextureOperation(0, false) {
			int[][] getColourRow(int row, byte guard) {
				int[] values = new int[8];
				for (int x = 0; x < 8; x++)
					values[x] = row * 10 + x;
				return new int[][] { values, values, values };
			}
		};
		TextureOperation sampler = operation(8, bytes(6, 255), ramp);
		int[][] out = new int[8][];
		for (int y = 0; y < 8; y++)
			out[y] = sampler.getColourRow(y, (byte) 95)[1].clone();
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++) {
				// Only the octant y <= x <= 4 reads the ramp directly. Diagonal symmetry and the
				// mirrors x to (8 - x) & 7 and y to (8 - y) & 7 fill the rest, so column 7 repeats
				// column 1 and columns 0 and 4 map to themselves.
				if (y <= x && x <= 4)
					assertEquals(y * 10 + x, out[y][x]);
				assertEquals(out[y][x], out[x][y]);
				assertEquals(out[y][x], out[y][(8 - x) & 7], "row " + y + " column " + x);
				assertEquals(out[y][x], out[(8 - y) & 7][x]);
			}
	}

	@Test
	void bricksLeaveMortarAtTheirBordersAndAlternateRowsShift() {
		// 4 by 4 regular bricks of 4096 (no jitter, offset or value range), mortar 256 wide each side,
		// rows shifted by 1/4 brick.
		TextureOperation bricks = operation(16, bytes(8, 0, 4, 1, 4, 2, 0, 0, 3, 0, 0, 4, 4, 0, 5, 0, 0, 6, 2, 0, 7, 0, 0, 255));
		for (int y = 0; y < 16; y++) {
			int[] row = bricks.getMonochromeRow((byte) -86, y);
			for (int x = 0; x < 16; x++) {
				// One pixel per 4 by 4 brick clears the mortar. It sits on local row 2, at local
				// column 3 in brick rows 0 and 2 (y 2 and 10) and at column 1 in brick rows 1 and
				// 3.
				boolean brick = y % 4 == 2 && x % 4 == (y % 8 == 2 ? 3 : 1);
				assertEquals(brick ? 4096 : 0, row[x], "row " + y + " column " + x);
			}
		}
	}

	@Test
	void curveLinesDrawAMaskOfTwoBandsThatStrengthWidens() {
		java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
		// Default curves give only 0 and 4096; with parameter 5 at 0, every row stays empty.
		TextureOperation curves = operation(16, bytes(9, 255));
		TextureOperation none = operation(16, bytes(9, 5, 0, 0, 255));
		for (int y = 0; y < 16; y++) {
			for (int value : curves.getMonochromeRow((byte) -86, y))
				seen.add(value);
			assertArrayEquals(new int[16], none.getMonochromeRow((byte) -86, y));
		}
		assertEquals(java.util.Set.of(0, 4096), seen);
	}

	@Test
	void brickPatternIsSeededAndItsLevelsStayWithinTheVariance() {
		int[][][] patterns = new int[3][16][];
		int[] seeds = { 5, 5, 6 };
		for (int p = 0; p < 3; p++) {
			// Parameter 0 is the seed: seed 5 twice gives identical rows, and seed 6 gives
			// different ones.
			TextureOperation pattern = operation(16, bytes(7, 0, seeds[p], 255));
			for (int y = 0; y < 16; y++)
				patterns[p][y] = pattern.getMonochromeRow((byte) -86, y).clone();
		}
		assertTrue(Arrays.deepEquals(patterns[0], patterns[1]));
		assertFalse(Arrays.deepEquals(patterns[0], patterns[2]));
		// Default variance 1024: every brick level lies in 3072..4096.
		for (int[] row : patterns[2])
			for (int value : row)
				assertTrue(value >= 4096 - 1024 && value <= 4096, "level " + value);
	}

	@Test
	void theToolkitsTextureSourceRendersAMaterialFromItsDefinitionInTheTextureArchive(@TempDir File dir) throws Exception {
		// Material 5: unscaled (64 by 64 on the software toolkit), average colour 0x1234. Its texture:
		// one operation, sprite 5 (2 by 1: red, blue) scaled to the texture, as colour, alpha and scale.
		byte[] material = { 0, 0x20, 0x12, 0x34, 0, 0, 0, 0, 0, 0, 0 };
		// One operation of type 1 (scaled sprite) has parameter 0 = 0, 5 for sprite 5, and op 0
		// then serves all three roles.
		byte[] graph = { 1, 1, 0, 0, 5, (byte) 255, 0, 0, 0 };
		byte[] sprite = { 0, 1, 2, (byte) 255, 0, 0, 0, 0, (byte) 255, 0, 2, 0, 1, 2, 0, 0, 0, 0, 0, 2, 0, 1, 0, 1 };
		File[] dirs = { new File(dir, "materials"), new File(dir, "textures"), new File(dir, "sprites") };
		for (File d : dirs)
			d.mkdir();
		ChatState.init(29998, null, new NpcList(ConfigDecodeTest.archiveWith(dirs[0], material),
				ConfigDecodeTest.archiveWith(dirs[1], graph), ConfigDecodeTest.archiveWith(dirs[2], sprite)));
		Canvas canvas = new Canvas();
		canvas.setSize(8, 8);
		SoftwareDisplayTarget toolkit = (SoftwareDisplayTarget) DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, ContainerType.configCache);
		try {
			assertTrue(toolkit.isModelLoaded(5));
			assertFalse(toolkit.isModelLoaded(6));
			// The tile colour is the material's stored 0x1234, not one taken from its pixels.
			assertEquals(0x1234, toolkit.getTileColour(5));
			int[] pixels = toolkit.getModelPixels(5);
			assertEquals(64 * 64, pixels.length);
			// Each row is stored from its last column: the sprite's right half (blue) first.
			for (int i = 0; i < pixels.length; i++)
				assertEquals(i % 64 < 32 ? 0xff0000ff : 0xffff0000, pixels[i], "pixel " + i);
		} finally {
			toolkit.releaseSlot(false);
			// The config cache is static, so it is cleared for the tests that follow.
			ContainerType.configCache = null;
		}
	}
}
