import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jagdx.IDirect3DTexture;
import jagdx.PixelBuffer;
import java.awt.Canvas;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The DirectX toolkit as renderer mode 3 creates it on the jagdx stand-in, on a canvas that is never shown. */
class DirectXToolkitTest {
	private DirectXToolkit toolkit;

	/** A shader archive that has nothing (no cache, no server): every shader source is null. */
	static OpcodeCache noShaders() {
		return new OpcodeCache(new IndexProvider(0, 0, null, null, null, false), false, 0);
	}

	@BeforeEach
	void create() {
		Canvas canvas = new Canvas();
		canvas.setSize(32, 24);
		toolkit = assertInstanceOf(DirectXToolkit.class, DisplayTarget.createContext((byte) 0, 0, noShaders(), 3, canvas, null));
	}

	@AfterEach
	void release() {
		toolkit.releaseSlot(false);
	}

	@Test
	void textureFormatFollowsPixelFormatAndOnlyBytesAreAccepted() {
		assertEquals(22, DirectXToolkit.mapFormat(BlendMode.blendB1, PixelFormat.RGB, 16));
		assertEquals(21, DirectXToolkit.mapFormat(BlendMode.blendB1, PixelFormat.RGBA, 16));
		assertEquals(28, DirectXToolkit.mapFormat(BlendMode.blendB1, PixelFormat.ALPHA, 16));
		assertEquals(50, DirectXToolkit.mapFormat(BlendMode.blendB1, PixelFormat.LUMINANCE, 16));
		assertEquals(51, DirectXToolkit.mapFormat(BlendMode.blendB1, PixelFormat.LUMINANCE_ALPHA, 16));
		assertThrows(IllegalArgumentException.class, () -> DirectXToolkit.mapFormat(BlendMode.blendC4, PixelFormat.RGBA, 16));
	}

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
		assertEquals(false, lockable(exact, 128, 64, toolkit));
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
		int[][] expected = { { 0, 2, 0, 0, 0, 0 }, { 0, 4, 0, 10, 0, 12 }, { 0, 1, 0, 5, 0, 16 }, { 1, 2, 0, 3, 0, 0 }, { 1, 2, 0, 5, 1, 12 } };
		assertEquals(expected.length, elements.size());
		for (int i = 0; i < expected.length; i++)
			assertArrayEquals(expected[i], elements.get(i), "element " + i);
	}
}
