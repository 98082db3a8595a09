import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaclib.memory.Buffer;
import jaggl.OpenGL;
import java.awt.Canvas;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The OpenGL toolkit as renderer mode 1 creates it on the jaggl stand-in, on a canvas that is never shown. */
class GlToolkitTest {
	private GlToolkit toolkit;

	/** A texture source whose every material is plain and ready (black texels). */
	static MeshSource plainMaterials() {
		return new MeshSource() {
			public int[] createIndexBuffer(boolean alpha, int width, float brightness, int height, int id, boolean flip) {
				return new int[width * height];
			}

			public boolean isInBounds(int id, int check) {
				return true;
			}

			public int[] createVertexData(boolean alpha, float brightness, int check, int width, int height, int id) {
				return new int[width * height];
			}

			public TerrainTile getTile(int check, int id) {
				return new TerrainTile();
			}

			public float[] createFloatData(int id, int check, int width, int height, boolean alpha, float brightness) {
				return new float[4 * width * height];
			}
		};
	}

	@BeforeEach
	void create() {
		// the stand-in wants a displayable canvas, which headless AWT never gives: this one says it is
		Canvas canvas = new Canvas() {
			@Override
			public boolean isDisplayable() {
				return true;
			}
		};
		canvas.setSize(32, 24);
		// Renderer mode 1 must give a GlToolkit; any other toolkit fails here rather than in the
		// tests.
		toolkit = assertInstanceOf(GlToolkit.class, DisplayTarget.createContext((byte) 0, 0, null, 1, canvas, plainMaterials()));
	}

	@AfterEach
	void release() {
		// Frees the toolkit's slot so the next test's createContext does not find it taken.
		toolkit.releaseSlot(false);
	}

	@Test
	void textureInternalFormatFollowsDataTypeAndPixelFormat() {
		Texture bytes = (Texture) toolkit.createByteTexture(4, new byte[48], 4, PixelFormat.RGB, false, false, 4, 0);
		// 6407 is GL_RGB, the byte storage for RGB data.
		assertEquals(6407, bytes.getInternalFormat(-17641));
		// float data is 32-bit float storage (GL_LUMINANCE_ALPHA32F), not the half-float one
		Texture floats = (Texture) toolkit.createFloatTexture(false, 4, 4, PixelFormat.LUMINANCE_ALPHA, (byte) 0, 0, 4, new float[32]);
		assertEquals(34841, floats.getInternalFormat(-17641));
	}

	@Test
	void textureMemoryCountsTheWholeMipmapChain() {
		int base = toolkit.textureMemory;
		toolkit.createByteTexture(8, new byte[256], 8, PixelFormat.RGBA, false, false, 0, 0);
		// An 8x8 RGBA byte texture counts as 8 * 8 * 4 = 256 bytes.
		assertEquals(base + 256, toolkit.textureMemory);
		// 8x8 + 4x4 + 2x2 + 1x1 texels: 4/3 of the base level
		toolkit.createByteTexture(8, new byte[256], 8, PixelFormat.RGBA, false, true, 0, 0);
		// 256 + 64 + 16 + 4 + 1 = 341 bytes for the mipmapped chain.
		assertEquals(base + 256 + 341, toolkit.textureMemory);
		toolkit.createFloatTexture(true, 8, 8, PixelFormat.LUMINANCE, (byte) 0, 0, 0, new float[64]);
		// 64 single-channel floats are also 256 bytes, and with mipmaps also 341.
		assertEquals(base + 256 + 341 + 341, toolkit.textureMemory);
	}

	@Test
	void bufferMemoryCountsCapacityGrowthOnlyAndIsGivenBackOnDelete() {
		int base = toolkit.bufferMemoryUsed;
		GlBufferObject buffer = (GlBufferObject) toolkit.createVertexBuffer(false, (byte) 0);
		buffer.resize(100, 30419);
		buffer.resize(250, 30419);
		// Growth is counted by capacity: after 100 then 250 the total is 250, not 350.
		assertEquals(base + 250, toolkit.bufferMemoryUsed);
		// shrinking keeps the storage; an upload that fits writes in place
		buffer.resize(60, 30419);
		assertEquals(true, buffer.upload(200, new Buffer(300), (byte) -100));
		assertEquals(base + 250, toolkit.bufferMemoryUsed);
		// The reported size follows the upload (200), while memory stays at the 250 capacity.
		assertEquals(200, buffer.getSize((byte) 54));
		buffer.upload(300, new Buffer(300), (byte) -100);
		// An upload larger than the capacity grows the storage, and the count follows to 300.
		assertEquals(base + 300, toolkit.bufferMemoryUsed);
		buffer.resize(40, 30419);
		// Deleting gives back the whole 300-byte capacity, even though the buffer was resized to
		// 40 first.
		buffer.deleteBuffer((byte) 33);
		assertEquals(base, toolkit.bufferMemoryUsed);
	}

	@Test
	void groundBlockDrawsTwoTrianglesForEachVisibleSquareTileInTheBatchOfItsTexture() {
		SceneRenderer ground = toolkit.createTerrain(4, 4, new int[5][5], new int[5][5], 512, 0, 0);
		// a square tile as the scene builder hands it: two triangles; colour -1 leaves a triangle out;
		// the tiles of column 0 name texture 0 (scale 512), the others none
		int[] x = { 0, 512, 512, 0, 512, 0 }, z = { 0, 0, 512, 0, 512, 512 }, half = { 5, 5, 5, -1, 5, 5 };
		int[] none = { -1, -1, -1, -1, -1, -1 }, scales = { 512, 512, 512, 512, 512, 512 };
		for (int tileX = 0; tileX < 4; tileX++)
			for (int tileZ = 0; tileZ < 4; tileZ++)
				ground.drawStrip(tileX, tileZ, x, null, z, null, tileX == 1 && tileZ == 2 ? half : new int[6], null,
						tileX == 0 ? new int[6] : none, scales, 0, 0, 0, false);
		ground.flush();
		// the block of tiles 0..3 around (2, 2), tile (3, 0) hidden
		boolean[][] visible = new boolean[4][4];
		for (boolean[] column : visible)
			java.util.Arrays.fill(column, true);
		// 16 tiles less the hidden one leave 15. Column 0's four tiles go to texture 0, and the
		// other 11 include the half tile at (1, 2).
		visible[3][0] = false;
		Map<Integer, Integer> before = OpenGL.drawnIndices();
		ground.markVisible(2, 2, 2, visible, true);
		Map<Integer, Integer> drawn = OpenGL.drawnIndices();
		// Draws made before markVisible are subtracted and zero entries dropped, so only this
		// call's indices remain.
		before.forEach((texture, count) -> drawn.merge(texture, -count, Integer::sum));
		drawn.values().removeIf(count -> count == 0);
		// no texture bound: 10 square tiles of 6 indices and the half tile's 3; texture 0 bound: column 0
		assertEquals(10 * 6 + 3, drawn.remove(0));
		// The only other batch left is texture 0: 4 tiles of column 0 at 6 indices each.
		assertEquals(List.of(4 * 6), List.copyOf(drawn.values()));
	}

	@Test
	void mapLightLandsOnItsTilesAndReachesTheToolkitAndTheGroundMesh() {
		try {
			AnchoredTarget.initSceneTables(9, 4, 8, 8, 4, false, true);
			ColourState.buildPalette(-120);
			SceneRenderer ground = SceneRendererArray.renderers[0] = toolkit.createTerrain(8, 8, new int[9][9], new int[9][9], 512, 0, 0);
			int[] x = { 0, 512, 512, 0, 512, 0 }, z = { 0, 0, 512, 0, 512, 512 };
			for (int tile = 0; tile < 64; tile++)
				ground.drawStrip(tile / 8, tile % 8, x, null, z, null, new int[6], null, new int[] { -1, -1, -1, -1, -1, -1 }, null, 0, 0, 0, false);
			ground.flush();
			// opcode 2: plane 0, at (1280, 768) in a region 2 tiles east and 1 north, height 0, one tile
			// around (3 by 3 tiles): columns 3 and 4 lit on rows 1..3, column 5 on row 2 only; type 2
			// (a sine wave a second about half intensity)
			byte[] section = { 2, 0, 5, 0, 3, 0, 0, 0, 1, 0, 3, 0, 3, 1, 1, 0, 0, 2, 0 };
			new MapRegion(4, 8, 8, false, null, null, false).loadEnvironment(1, toolkit, new StreamBuffer(section), null, -110, 2);
			GameClientRefresher refresher = new GameClientRefresher();
			TileMarker.markTile(refresher, (byte) 0, 5, 1);
			// Column 5 is lit on row 2 only, so marking row 1 adds no light.
			assertEquals(0, refresher.count);
			TileMarker.markTile(refresher, (byte) 0, 5, 2);
			Light light = refresher.entries[0];
			// x is 1280 + 2 * 512 = 2304 and z is 768 + 512 = 1280, the position offset by the
			// region's two tiles east and one north.
			assertArrayEquals(new int[] { 1, 2304, 1280, 768 }, new int[] { refresher.count, light.x, light.z, light.radius });
			toolkit.setLights(refresher.count, refresher.entries);
			assertEquals(light, toolkit.pointLights[0]);
			// the ground mesh: 7 lit tiles of 6 indices (2 bytes each), 14 shared corners of 16 bytes
			int memory = toolkit.bufferMemoryUsed;
			MapRegion.lightGround();
			// 7 * 6 * 2 + 14 * 16 = 84 + 224 = 308 bytes are added.
			assertEquals(memory + 7 * 6 * 2 + 14 * 16, toolkit.bufferMemoryUsed);
			// the game tick animates it: half at the wave's start, near full a quarter second on
			MapRegion.animateLights(0);
			assertEquals(0.5F, light.intensity);
			MapRegion.animateLights(12);
			assertTrue(light.intensity > 0.95F, "intensity " + light.intensity);
		} finally {
			// no scene left behind: the projectile tests read heights only while no ground is set
			SceneRendererArray.renderers = null;
			DebugFlag.enabled = false;
		}
	}

	@Test
	void placingAModelThroughGetBufferLeavesTheCameraAlone() {
		RenderSurface camera = toolkit.createSurface();
		camera.GA(0, 0, 1000);
		toolkit.setBuffer(camera);
		// With the camera 1000 deep, the origin projects to the centre (16, 12) given here.
		toolkit.m(16, 12, 512, 512);
		int[] point = new int[3];
		toolkit.na(0, 0, 0, point);
		assertArrayEquals(new int[] { 16, 12, 1000 }, point);
		// as an actor places its model: the surface getBuffer hands out is turned and moved
		RenderSurface placement = toolkit.getBuffer();
		placement.a(4096);
		placement.G(5000, 0, 5000);
		toolkit.na(0, 0, 0, point);
		// Moving and turning the surface from getBuffer leaves the projection unchanged, so it is
		// not the camera surface.
		assertArrayEquals(new int[] { 16, 12, 1000 }, point);
	}

	@Test
	void theSceneCameraSetAfterA2dFillTurnsTheDepthTestBackOn() {
		toolkit.C(0, 0, 8, 8, 0xff000000, 0); // a 2D fill turns the depth test off
		toolkit.setBuffer(toolkit.createSurface()); // the scene's camera, as MapState.useSceneCamera sets it
		toolkit.m(16, 12, 512, 512);
		toolkit.leave2D(); // as drawModel does first
		assertTrue(toolkit.depthTestEnabled, "models after the camera are drawn with the depth test");
	}
}
