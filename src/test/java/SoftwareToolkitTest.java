/*
 * Exercises the software DisplayTarget built for mode 0 on an unshown 24 by 16 canvas. It covers
 * rectangle fills in several blend modes, sprites with transparent and partly transparent texels,
 * and rotation. It also covers colour tags in text, clipping, depth-tested model faces, and the
 * slot index that keys per-toolkit caches. Each test receives a toolkit filled with BACK and
 * releases it afterwards. px takes the first value KA returns for a 1 by 1 area and masks off its
 * top byte, so assertions compare RGB only.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The pure-Java toolkit as the client builds it for renderer mode 0, on a canvas that is never shown. */
class SoftwareToolkitTest {
	private static final int W = 24, H = 16, BACK = 0x102030;
	private DisplayTarget toolkit;
	private Canvas canvas;

	@BeforeEach
	void create() {
		canvas = new Canvas();
		canvas.setSize(W, H);
		toolkit = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null);
		toolkit.C(0, 0, W, H, BACK, 0);
	}

	@AfterEach
	void release() {
		toolkit.releaseSlot(false);
	}

	private int px(int x, int y) {
		return toolkit.KA(x, y, 1, 1)[0] & 0xffffff;
	}

	/**
	 * Allows a difference of up to 2 in each of the three 8-bit channels, since blended results
	 * may round differently.
	 */
	private static void assertNear(int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) <= 2, Integer.toHexString(actual));
	}

	/** Font metrics: every advance 3, line height 4; glyph 'A' a solid 2x3 block, all others empty. */
	private TextRenderer font() {
		// Index 258 holds the line height; entries 256 and 257 are left zero.
		byte[] metrics = new byte[259];
		java.util.Arrays.fill(metrics, 0, 256, (byte) 3);
		metrics[258] = 4;
		IndexedSprite[] glyphs = new IndexedSprite[256];
		for (int c = 0; c < 256; c++) {
			IndexedSprite glyph = new IndexedSprite();
			glyph.palette = new int[] { 0, 0xffffff };
			// Only 'A' has a nonzero size, so the six pixels of palette index 1, which is white,
			// are drawn for it alone.
			glyph.width = c == 'A' ? 2 : 0;
			glyph.height = c == 'A' ? 3 : 0;
			glyph.pixels = new byte[] { 1, 1, 1, 1, 1, 1 };
			glyphs[c] = glyph;
		}
		return toolkit.createScene(new CameraMap(metrics), glyphs, true);
	}

	@Test
	void modeZeroIsThePureJavaToolkitAndFillsRectanglesInEachBlendMode() {
		assertInstanceOf(SoftwareDisplayTarget.class, toolkit);
		// A 4 by 2 fill at 2, 3 covers x 2 to 5 and y 3 to 4; the five checks probe both corners
		// and the first pixel outside on each side.
		toolkit.C(2, 3, 4, 2, 0x00ff00, 0);
		assertEquals(0x00ff00, px(2, 3));
		assertEquals(0x00ff00, px(5, 4));
		assertEquals(BACK, px(6, 3));
		assertEquals(BACK, px(2, 5));
		assertEquals(BACK, px(1, 3));

		toolkit.C(0, 8, 2, 1, 0x640000, 0);
		// Mode 1 with alpha 0x80 is expected to blend 0xc8 red over 0x64 red to about 0x96: 100 +
		// (200 - 100) * 128 / 256 = 150.
		toolkit.C(0, 8, 1, 1, 0x80c80000, 1);
		assertNear(0x960000, px(0, 8));
		// Mode 2 is expected to add channels and saturate: red 0x64 + 0xc8 = 300 clamps to 0xff,
		// while green and blue go 0 + 1 = 1.
		toolkit.C(1, 8, 1, 1, 0xc80101, 2);
		assertEquals(0xff0101, px(1, 8));
		// Blend mode 3 is rejected with an exception.
		assertThrows(IllegalArgumentException.class, () -> toolkit.C(0, 0, 1, 1, 0x80ffffff, 3));
	}

	@Test
	void spriteKeepsItsTransparentTexelsAndBlendsPartialAlpha() {
		// A 3 by 2 sprite: texel 1 has alpha 0, so BACK must survive at 6, 6, while the fully
		// opaque texels replace the background.
		Sprite keyed = toolkit.createBitmap(new int[] { 0xffff0000, 0, 0xff0000ff, 0xff00ff00, 0xff00ff00, 0xff00ff00 }, 0, 3, 3, 2);
		keyed.draw(5, 6);
		assertEquals(0xff0000, px(5, 6));
		assertEquals(BACK, px(6, 6));
		assertEquals(0x0000ff, px(7, 6));
		assertEquals(0x00ff00, px(6, 7));
		assertEquals(BACK, px(8, 6));
		assertEquals(BACK, px(5, 8));

		toolkit.C(10, 10, 1, 1, 0x0000ff, 0);
		toolkit.createBitmap(new int[] { 0x80ff0000 }, 0, 1, 1, 1).draw(10, 10);
		// Half-alpha red over blue should leave each channel about half its source value: red near
		// 0x80 and blue near 0x7f.
		assertNear(0x80007f, px(10, 10));
	}

	@Test
	void rotatedSpriteTurnsByItsAngleInSixtyFiveThousandthsOfATurn() {
		// The 16 texels form an 8 by 2 bar; indices 7 and 15 are the right end of each row.
		int[] bar = new int[16];
		java.util.Arrays.fill(bar, 0xffff0000);
		bar[7] = bar[15] = 0xff0000ff;
		// an 8x2 bar about (12, 8) with a blue right end, turned a quarter (16384), stands upright
		// with the blue end on top: a positive angle turns anticlockwise on the screen
		toolkit.createBitmap(bar, 0, 8, 8, 2).drawRotated(12.0F, 8.0F, 4096, 16384);
		assertEquals(0x0000ff, px(12, 4));
		assertEquals(0xff0000, px(12, 11));
		assertEquals(0xff0000, px(12, 5));
		assertEquals(0xff0000, px(11, 10));
		assertEquals(BACK, px(9, 8));
	}

	@Test
	void colourTagRecoloursTheGlyphsThatFollowIt() {
		// Each glyph advances 3 pixels from x 1, so the three A's start at 1, 4 and 7. The middle
		// one follows the col tag, and the closing tag returns the third to white.
		font().drawText("A<col=ff0000>A</col>A", -100, 1, 0xffffffff, 6, -1);
		for (int y = 2; y < 5; y++) {
			assertEquals(0xffffff, px(1, y));
			assertEquals(0xffffff, px(2, y));
			assertEquals(BACK, px(3, y));
			assertEquals(0xff0000, px(4, y));
			assertEquals(0xff0000, px(5, y));
			assertEquals(0xffffff, px(7, y));
		}
		assertEquals(BACK, px(1, 1));
		assertEquals(BACK, px(1, 5));
	}

	@Test
	void clipKeepsRectanglesSpritesAndTextInsideIt() {
		// The clip runs from 4, 2 up to but not including 8, 5, matching the bounds the loop below
		// checks.
		toolkit.ca(4, 2, 8, 5);
		toolkit.C(0, 0, W, H, 0x111111, 0);
		int[] sprite = new int[36];
		java.util.Arrays.fill(sprite, 0xff222222);
		toolkit.createBitmap(sprite, 0, 6, 6, 6).draw(6, 3);
		font().drawText("AAAAA", -100, 0, 0xff333333, 5, -1);
		int[] all = toolkit.KA(0, 0, W, H);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				if (x < 4 || x >= 8 || y < 2 || y >= 5) assertEquals(BACK, all[y * W + x] & 0xffffff, x + "," + y);
		assertEquals(0x111111, px(5, 2));
		assertEquals(0x222222, px(7, 4));
		assertEquals(0x333333, px(4, 3));

		// After F the fill is expected to reach both canvas corners again.
		toolkit.F();
		toolkit.C(0, 0, W, H, 0x444444, 0);
		assertEquals(0x444444, px(0, 0));
		assertEquals(0x444444, px(W - 1, H - 1));
	}

	/** A one-triangle model (flat face) with its corners at the given screen offsets from the centre, at view depth z. */
	private static Model triangle(DisplayTarget target, int z, int hsl, int... xy) {
		ModelTemplate mesh = new ModelTemplate(3, 1, 0);
		// The offsets are scaled by z / 512 so that, with the scale of 512 the tests set through
		// m, each corner projects back onto its given offset: -10 at z 1024 is stored as -20, and
		// -20 * 512 / 1024 = -10.
		int a = mesh.addVertex(xy[1] * z / 512, (byte) 0, z, xy[0] * z / 512);
		int b = mesh.addVertex(xy[3] * z / 512, (byte) 0, z, xy[2] * z / 512);
		int c = mesh.addVertex(xy[5] * z / 512, (byte) 0, z, xy[4] * z / 512);
		mesh.addFace((byte) -1, (short) hsl, a, (byte) 0, (short) -1, b, (byte) 0, (byte) 1, c);
		return target.createModel(mesh, 2048, 64, 64, 768);
	}

	@Test
	void modelFacesWriteTheDepthBufferAndANearerFaceHidesAFartherOne() {
		// The fourth argument is 4 rather than 0, and the toolkit returned is expected to be a
		// ThreadedSoftwareTarget exposing a depth buffer.
		DisplayTarget depthToolkit = DisplayTarget.createContext((byte) 0, 0, null, 4, canvas, null);
		int[] depth = assertInstanceOf(ThreadedSoftwareTarget.class, depthToolkit).depthBuffer;
		// The centre goes at 12, 8, the middle of the 24 by 16 canvas.
		depthToolkit.m(W / 2, H / 2, 512, 512);
		depthToolkit.C(0, 0, W, H, BACK, 0);
		depthToolkit.clear();
		// the near red face is drawn first; the far blue one behind it must not overwrite it
		depthToolkit.drawModel(triangle(depthToolkit, 512, 0x03c0, -10, -7, -10, 5, 2, -7), null, depthToolkit.createSurface(), null, 0);
		depthToolkit.drawModel(triangle(depthToolkit, 1024, 0xabc0, -4, -5, 10, 7, 10, -5), null, depthToolkit.createSurface(), null, 0);
		int near = depthToolkit.KA(4, 8, 1, 1)[0] & 0xffffff, far = depthToolkit.KA(20, 12, 1, 1)[0] & 0xffffff;
		assertTrue(near != BACK && far != BACK && near != far);
		assertEquals(near, depthToolkit.KA(10, 4, 1, 1)[0] & 0xffffff);
		// every pixel on the near face's left edge (x 2, rows 1 to 13) is drawn
		for (int y = 1; y <= 13; y++)
			assertEquals(near, depthToolkit.KA(2, y, 1, 1)[0] & 0xffffff, "row " + y);
		// The depth buffer is indexed y * W + x and should hold the view z of the face drawn
		// there; a pixel no face covers is expected to stay Integer.MAX_VALUE.
		assertEquals(512, depth[8 * W + 4]);
		assertEquals(512, depth[4 * W + 10]);
		assertEquals(1024, depth[12 * W + 20]);
		assertEquals(Integer.MAX_VALUE, depth[14 * W + 1]);
		depthToolkit.releaseSlot(false);
	}

	@Test
	void aComponentModelCachedForOneToolkitIsNotHandedToAnother() {
		DisplayTarget other = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null);
		try {
			OpcodeCache none = new OpcodeCache(new IndexProvider(2, 0, null, null, null, false), false, 0);
			ComponentRegistry registry = new ComponentRegistry();
			registry.configCache = new ConfigCache(null, 0, none, none);
			registry.cacheKey = 7;
			// only the other toolkit has a model for it; no model file can be read for this one
			registry.configCache.smallCache.put(7 | other.slotIndex << 29, true, triangle(other, 512, 0x03c0, -10, -7, -10, 5, 2, -7));
			assertTrue(registry.getModel(0, 0, -1, 0, other, null, 0) != null);
			assertEquals(null, registry.getModel(0, 0, -1, 0, toolkit, null, 0));
		} finally {
			other.releaseSlot(false);
		}
	}

	@Test
	void anOldToolkitCollectedAfterTheSwitchLeavesItsSuccessorsSlotTaken() {
		// The successor should reuse the freed slot; finalize on the old, already released toolkit
		// must not free it again, so the third toolkit has to get a different slot.
		int slot = toolkit.slotIndex;
		toolkit.releaseSlot(false);
		DisplayTarget next = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null);
		assertEquals(slot, next.slotIndex);
		toolkit.finalize();
		DisplayTarget third = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null);
		third.releaseSlot(false);
		next.releaseSlot(false);
		assertTrue(third.slotIndex != next.slotIndex, "two live toolkits in slot " + slot);
	}

	@Test
	void aFaceCutByTheNearPlaneIsHiddenBehindANearerFace() {
		DisplayTarget depthToolkit = DisplayTarget.createContext((byte) 0, 0, null, 4, canvas, null);
		depthToolkit.m(W / 2, H / 2, 512, 512);
		depthToolkit.C(0, 0, W, H, BACK, 0);
		depthToolkit.clear();
		depthToolkit.drawModel(triangle(depthToolkit, 512, 0x03c0, -10, -7, -10, 5, 2, -7), null, depthToolkit.createSurface(), null, 0);
		int near = depthToolkit.KA(4, 4, 1, 1)[0] & 0xffffff;
		// far corners at the screen's top (depth 2048), the third corner before the near plane (depth 10)
		ModelTemplate mesh = new ModelTemplate(3, 1, 0);
		int a = mesh.addVertex(-32, (byte) 0, 2048, -64);
		int b = mesh.addVertex(-32, (byte) 0, 2048, 64);
		// This corner has depth 10, and the comment above places it before the near plane, so the
		// face reaches the screen only after being cut there.
		int c = mesh.addVertex(20, (byte) 0, 10, 0);
		// The corners are given as c, b, a, the reverse of the helper's order.
		mesh.addFace((byte) -1, (short) 0xabc0, c, (byte) 0, (short) -1, b, (byte) 0, (byte) 1, a);
		depthToolkit.drawModel(depthToolkit.createModel(mesh, 2048, 64, 64, 768), null, depthToolkit.createSurface(), null, 0);
		int far = depthToolkit.KA(20, 12, 1, 1)[0] & 0xffffff;
		assertTrue(far != BACK && far != near);
		// its part behind the near face (far behind it there) stays hidden
		assertEquals(near, depthToolkit.KA(4, 4, 1, 1)[0] & 0xffffff);
		depthToolkit.releaseSlot(false);
	}
}
