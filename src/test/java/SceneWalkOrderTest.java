import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Canvas;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The frame's scene draw (MapState.drawScene) on a small flat scene with a wall, a decoration and a two-tile object. */
class SceneWalkOrderTest {
	private final List<String> drawn = new ArrayList<String>();

	private TileRenderTarget wall(String name) {
		// Each stub records its name when its model is built and returns no model, so the test
		// observes only the draw order.
		return new TileRenderTarget(0, 0, 0, 2) {
			QueuedModel createModel(DisplayTarget target, byte mode) { drawn.add(name); return null; }
			void resetState(int mode) {}
			CircleHitbox createHitbox(byte mode, DisplayTarget target) { return null; }
			boolean isReady(int mode) { return true; }
			void prepare(byte mode, DisplayTarget target) {}
			boolean checkRegion(int x, int y, int z, DisplayTarget target) { return false; }
			void drawTo(RenderTarget other, int offset, DisplayTarget target, int x, int y, int z, boolean flag) {}
		};
	}

	private DisplayTarget toolkit;
	private DisplayTarget previous;
	private CameraMap font;

	/** A flat scene of 8 by 8 tiles on the pure-Java toolkit. */
	@BeforeEach
	void flatScene() {
		Canvas canvas = new Canvas();
		canvas.setSize(64, 48);
		toolkit = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null);
		// The render context and font metrics are static; the old ones are kept and put back after
		// each test.
		previous = ComponentDrawer.renderContext;
		font = Fonts.metrics;
		ComponentDrawer.renderContext = toolkit;
		flatScene(toolkit, 8);
	}

	/** A flat scene of size by size tiles, its ground made by the toolkit. */
	static void flatScene(DisplayTarget toolkit, int size) {
		AnchoredTarget.initSceneTables(9, 4, size, size, 25, false, true);
		MapRegionNode.mapSize = DefinitionHolder.defaultLimit = size;
		TileSettings.tileFlags = new byte[4][size][size];
		for (int plane = 0; plane < 4; plane++)
			SceneRendererArray.renderers[plane] = toolkit.createTerrain(size, size, new int[size + 1][size + 1], new int[size + 1][size + 1], 512, 0, 0);
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
				CachedFileBuffer.ensureTile(0, x, y);
	}

	@AfterEach
	void restore() {
		GameWorld.myPlayer = null;
		CameraYaw.yaw = 0;
		ComponentDrawer.renderContext = previous;
		Fonts.metrics = font;
		// Releasing the slot lets the next createContext take it again.
		toolkit.releaseSlot(false);
	}

	/** Draws the scene with the player at the world point (x, z). */
	private static void drawWithPlayerAt(int x, int z) {
		Player player = new Player();
		player.worldX = x;
		player.worldZ = z;
		GameWorld.myPlayer = player;
		// no other actors in this scene (earlier tests leave theirs listed)
		InScreenPlayers.inScreenCount = 0;
		NpcList.npcsInScreenCount = 0;
		PendingLoadHolder.pendingRegion = -1;
		// the overheads drawn after the walk measure with the loaded font
		Fonts.metrics = new CameraMap(new byte[259]);
		MapState.drawScene(48, 0, 64, 0, false, (byte) 0);
	}

	@Test
	void theTileWalkDrawsFartherObjectsFirstEachOnceAndWalksEveryTileInView() {
		// the camera looks north (+y) from behind the player on tile (4, 3): a north wall 3 tiles
		// ahead, a decoration on the north side of the tile before it, an object on (3..4, 4)
		SceneTileGrid.tiles[0][4][6].wallObject = wall("wall, 3 tiles ahead");
		WallDecoration decoration = new WallDecoration() {
			QueuedModel createModel(DisplayTarget target, byte mode) { drawn.add("decoration, 2 tiles ahead"); return null; }
			void resetState(int mode) {}
			CircleHitbox createHitbox(byte mode, DisplayTarget target) { return null; }
			boolean isReady(int mode) { return true; }
			void prepare(byte mode, DisplayTarget target) {}
			boolean checkRegion(int x, int y, int z, DisplayTarget target) { return false; }
			void drawTo(RenderTarget other, int offset, DisplayTarget target, int x, int y, int z, boolean flag) {}
		};
		decoration.typeMask = 2;
		SceneTileGrid.tiles[0][4][5].wallDecor = decoration;
		// The object covers tiles x 3 to 4 on row 4 and is listed on both tiles, yet it must
		// appear only once in drawn.
		SceneEntity object = new SceneEntity(0, 4 * 512, 0, 4 * 512 + 256, 3, 4, 4, 4, false, (byte) 0) {
			QueuedModel createModel(DisplayTarget target, byte mode) { drawn.add("object, 1 tile ahead"); return null; }
			void resetState(int guard) {}
			void drawTo(RenderTarget target, int x, DisplayTarget toolkit, int y, int guard, int z, boolean flag) {}
			CircleHitbox createHitbox(byte guard, DisplayTarget toolkit) { return null; }
			void updateBounds(byte guard) {}
			boolean checkRegion(int x, int y, int guard, DisplayTarget toolkit) { return false; }
			boolean isReady(int guard) { return true; }
			void prepare(byte guard, DisplayTarget toolkit) {}
		};
		for (int x = 3; x <= 4; x++) {
			ViewState node = new ViewState();
			node.entity = object;
			SceneTileGrid.tiles[0][x][4].viewStates = node;
		}
		// 4 * 512 + 256 = 2304 and 3 * 512 + 256 = 1792 put the player on the centre of tile (4,
		// 3).
		drawWithPlayerAt(4 * 512 + 256, 3 * 512 + 256);
		assertEquals(List.of("wall, 3 tiles ahead", "decoration, 2 tiles ahead", "object, 1 tile ahead"), drawn);
		// Zero means no tile counted as in view was left unwalked.
		assertEquals(0, ProcessState.visibleTileCount);
	}

	@Test
	void aCameraPastTheSceneEdgeStillDrawsTheScene() {
		// the player on the west edge tile (0, 3), the camera turned to its west, past the edge
		SceneTileGrid.tiles[0][1][3].wallObject = wall("wall, 1 tile east");
		CameraYaw.yaw = 12288;
		drawWithPlayerAt(256, 3 * 512 + 256);
		assertEquals(List.of("wall, 1 tile east"), drawn);
	}

	@Test
	void anObjectOnATileCornerKeepsOnlyTheLightsOfTheTilesBesideIt() {
		// lights 1, 2 and 3 on tile (4, 4); of them only light 3 also on tile (5, 4), none on (4, 3)
		Light[] lights = new Light[3];
		for (int i = 0; i < 3; i++) {
			EasingCurve curve = new EasingCurve();
			curve.light = lights[i] = new Light(0, 0, 0, 512, 0xffffff, 1.0F);
			ItemDefinition.easingCurves[i] = curve;
		}
		// The three low 16-bit fields hold the light indices 1, 2 and 3. Index n names
		// easingCurves[n - 1], so 3 is lights[2].
		ImageCache.locIndexGrid[0][4][4] = 0x000300020001L;
		ImageCache.locIndexGrid[0][5][4] = 3;
		GameClientRefresher refresher = new GameClientRefresher();
		TileMarker.markTile(refresher, (byte) 0, 4, 4);
		// Only lights that tile (4, 4) shares with a tile beside the object survive. (5, 4) has
		// light 3 and (4, 3) has none.
		ConfigKeyTableK.pruneEntries(refresher, 0, 4, 3, 5, 4);
		assertEquals(1, refresher.count);
		assertEquals(lights[2], refresher.entries[0]);
	}
}
