/*
 * Checks the DirectX toolkit that DisplayTarget.createContext builds for renderer mode 3 on a 32
 * by 24 canvas. A new toolkit is made before each test and its slot released after, so a setting
 * changed in one test never reaches the next. The tests cover how data types and pixel formats map
 * to device texture formats, when texture sizes are rounded, how vertex declarations are laid out,
 * which texture each ground batch binds, and drawing a sprite through a mask. Draw counts come
 * from IDirect3DDevice.drawnIndices, taken before and after a draw and subtracted.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jagdx.IDirect3DBaseTexture;
import jagdx.IDirect3DDevice;
import jagdx.IDirect3DTexture;
import jagdx.PixelBuffer;
import java.awt.Canvas;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The DirectX toolkit as renderer mode 3 creates it on the jagdx stand-in, on a canvas that is never shown. */
class DirectXToolkitTest {
	/**
	 * Replaced for every test by create and released by release, so supportsNonPowerOfTwo starts
	 * at the toolkit's own default each time.
	 */
	private DirectXToolkit toolkit;

	/** A shader archive that has nothing (no cache, no server): every shader source is null. */
	static OpcodeCache noShaders() {
		return new OpcodeCache(new IndexProvider(0, 0, null, null, null, false), false, 0);
	}

	@BeforeEach
	void create() {
		Canvas canvas = new Canvas();
		canvas.setSize(32, 24);
		// assertInstanceOf both checks that mode 3 gave a DirectXToolkit and returns it cast, so
		// setup fails at once if another toolkit comes back.
		toolkit = assertInstanceOf(DirectXToolkit.class, DisplayTarget.createContext((byte) 0, 0, noShaders(), 3, canvas, GlToolkitTest.plainMaterials()));
	}

	@AfterEach
	void release() {
		toolkit.releaseSlot(false);
	}

	@Test
	void textureFormatFollowsPixelFormatAndOnlyBytesAreAccepted() {
		// With BlendMode.blendB1 as the data type, each of the five pixel formats maps to its own
		// format code.
		assertEquals(22, DirectXToolkit.mapFormat(BlendMode.blendB1, PixelFormat.RGB, 16));
		assertEquals(21, DirectXToolkit.mapFormat(BlendMode.blendB1, PixelFormat.RGBA, 16));
		assertEquals(28, DirectXToolkit.mapFormat(BlendMode.blendB1, PixelFormat.ALPHA, 16));
		assertEquals(50, DirectXToolkit.mapFormat(BlendMode.blendB1, PixelFormat.LUMINANCE, 16));
		assertEquals(51, DirectXToolkit.mapFormat(BlendMode.blendB1, PixelFormat.LUMINANCE_ALPHA, 16));
		// The same call with blendC4 throws IllegalArgumentException, so no code is returned for
		// that data type.
		assertThrows(IllegalArgumentException.class, () -> DirectXToolkit.mapFormat(BlendMode.blendC4, PixelFormat.RGBA, 16));
	}

	/**
	 * A zero result from LockRect counts as a successful lock of a w by h rectangle on level 0,
	 * which the test takes to mean the device texture is at least that large. The rectangle is
	 * unlocked straight away so the texture can still be used.
	 */
	private static boolean lockable(PlanarTexture texture, int w, int h, DirectXToolkit toolkit) {
		IDirect3DTexture nativeTexture = (IDirect3DTexture) ((D3DTexture2D) texture).getNativeTexture(-100);
		boolean ok = nativeTexture.LockRect(0, 0, 0, w, h, 0, new PixelBuffer(toolkit.jaclibContext)) == 0;
		if (ok)
			nativeTexture.UnlockRect(0);
		return ok;
	}

	@Test
	void sizesRoundUpToPowersOfTwoOnlyWithoutDeviceSupport() {
		// the stand-in device reports non-power-of-two textures: sizes stay as asked
		PlanarTexture exact = toolkit.createByteTexture(60, new byte[6000], 100, PixelFormat.ALPHA, false, false, 100, 0);
		assertEquals(100, exact.getWidth(1994));
		// The texture is 100 by 60, narrower and shorter than 128 by 64, so locking that rectangle
		// must fail.
		assertEquals(false, lockable(exact, 128, 64, toolkit));
		// With the flag off, each side is rounded up to a power of two: 100 becomes 128 and 60
		// becomes 64.
		toolkit.supportsNonPowerOfTwo = false;
		PlanarTexture rounded = toolkit.createByteTexture(60, new byte[6000], 100, PixelFormat.ALPHA, false, false, 100, 0);
		assertEquals(128, rounded.getWidth(1994));
		// the device texture is created with the rounded size too
		assertEquals(true, lockable(rounded, 128, 64, toolkit));
	}

	@Test
	void vertexDeclarationOffsetsRestartPerStreamAndTexcoordIndicesRunOn() {
		dxVertexLayout layout = (dxVertexLayout) toolkit.createVertexLayout(new ConfigKeyTable[] {
				new ConfigKeyTable(new VertexElementType[] { VertexElementType.POSITION, VertexElementType.COLOR, VertexElementType.TEXCOORD_2 }),
				new ConfigKeyTable(new VertexElementType[] { VertexElementType.NORMAL, VertexElementType.TEXCOORD_3 }) }, 100);
		List<int[]> elements = layout.vertexDeclaration.elements;
		// Each row starts with the stream and ends with the byte offset. Stream 0 runs 0, 12, 16,
		// since the position takes 12 bytes and the colour 4. Stream 1 starts again at 0 and then
		// 12. The two texture coordinate rows, usage 5, take usage indices 0 and 1 although they
		// sit in different streams.
		int[][] expected = { { 0, 2, 0, 0, 0, 0 }, { 0, 4, 0, 10, 0, 12 }, { 0, 1, 0, 5, 0, 16 }, { 1, 2, 0, 3, 0, 0 }, { 1, 2, 0, 5, 1, 12 } };
		assertEquals(expected.length, elements.size());
		for (int i = 0; i < expected.length; i++)
			assertArrayEquals(expected[i], elements.get(i), "element " + i);
	}

	@Test
	void groundBatchBindsTheTextureMadeForItsTextureId() {
		SceneRenderer ground = toolkit.createTerrain(4, 4, new int[5][5], new int[5][5], 512, 0, 0);
		// square tiles of two triangles: column 0 names texture 1, columns 1 and 2 texture 2, column 3 none
		int[] x = { 0, 512, 512, 0, 512, 0 }, z = { 0, 0, 512, 0, 512, 512 }, scales = new int[6];
		Arrays.fill(scales, 512);
		for (int tileX = 0; tileX < 4; tileX++) {
			int[] textures = new int[6];
			Arrays.fill(textures, tileX == 0 ? 1 : tileX < 3 ? 2 : -1);
			for (int tileZ = 0; tileZ < 4; tileZ++)
				ground.drawStrip(tileX, tileZ, x, null, z, null, new int[6], null, textures, scales, 0, 0, 0, false);
		}
		ground.flush();
		boolean[][] visible = new boolean[4][4];
		for (boolean[] column : visible)
			Arrays.fill(column, true);
		Map<IDirect3DBaseTexture, Integer> before = IDirect3DDevice.drawnIndices();
		// A radius of 2 around tile (2, 2) covers all 16 tiles, and every one is marked visible.
		ground.markVisible(2, 2, 2, visible, true);
		Map<IDirect3DBaseTexture, Integer> drawn = IDirect3DDevice.drawnIndices();
		// Subtracting the earlier snapshot leaves only the indices drawn by markVisible.
		before.forEach((texture, count) -> drawn.merge(texture, -count, Integer::sum));
		// binding an id again binds the texture made for it
		toolkit.bindTexture((byte) 122, 2, true, true);
		// Columns 1 and 2 name texture 2: 8 tiles of two triangles, 6 indices each.
		assertEquals(8 * 6, drawn.get(((D3DTexture2D) toolkit.getBinding(0)).getNativeTexture(-100)));
		toolkit.bindTexture((byte) 122, 1, true, true);
		assertEquals(4 * 6, drawn.get(((D3DTexture2D) toolkit.getBinding(0)).getNativeTexture(-100)));
		// Column 3 names -1, so its 4 tiles are drawn with no texture bound and counted under the
		// null key.
		assertEquals(4 * 6, drawn.get(null));
	}

	@Test
	void aSpriteDrawsThroughAMaskWithOperationsTheStagesMap() {
		// the minimap and compass draw (GpuSprite.drawTransformed): the combine operations it sets are ones DirectX maps
		Sprite sprite = toolkit.createBitmap(new int[16], 0, 4, 4, 4);
		CacheBase mask = toolkit.createTexture(4, 4, new int[4], new int[] { 4, 4, 4, 4 });
		assertDoesNotThrow(() -> sprite.drawRotated(8.0F, 8.0F, 4096, 0, mask, 6, 6));
	}
}
