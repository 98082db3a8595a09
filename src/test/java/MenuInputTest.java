import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The right-click menu MenuInput builds from what is under the mouse, and its rows once open. */
class MenuInputTest {
	@BeforeEach
	void openRoot() {
		// Group 1's components: uid 1 << 16 is the root, its child the panel, the panel's child
		// the game view.
		int root = 1 << 16;
		InterfaceDefinition container = component(root, -1, 0, 0, 765, 503, 0);
		InterfaceDefinition panel = component(root | 1, root, 10, 20, 600, 400, 0);
		// The view lies at panel (10, 20) plus (4, 4): (14, 24) on screen, 512 x 334.
		InterfaceDefinition view = component(root | 2, root | 1, 4, 4, 512, 334, SceneRenderState.sceneContentType);
		ComponentRegistry.interfaceDefinitions = new InterfaceDefinition[][] { null, { container, panel, view } };
		InterfaceStateHolder.openRootInterface = 1;
		ActionQueues.menuEntries = new BufferPool();
		KeyStream.menuEntryCount = 0;
		MenuLock.locked = false;
		// no scene drawn yet (an earlier test's scene camera goes)
		Projection.projector = null;
	}

	@AfterEach
	void closeRoot() {
		InterfaceStateHolder.openRootInterface = -1;
		ComponentRegistry.interfaceDefinitions = null;
	}

	private static InterfaceDefinition component(int uid, int parent, int x, int y, int w, int h, int content) {
		InterfaceDefinition d = new InterfaceDefinition();
		d.uid = uid;
		d.parentId = parent;
		d.x = x;
		d.y = y;
		d.width = w;
		d.height = h;
		d.scriptSlot = content;
		return d;
	}

	private static String actions() {
		StringBuilder list = new StringBuilder();
		for (MenuEntry e = (MenuEntry) ActionQueues.menuEntries.cursorFirst((byte) 66); e != null; e = (MenuEntry) ActionQueues.menuEntries.cursorNext(-20740))
			list.append(e.action).append(';');
		return list.toString();
	}

	@Test
	void overTheGameViewWalkHereComesAboveCancel() {
		MenuInput.build(14, 24);
		// Rows are queued bottom-up, so the first option added is the top row.
		assertEquals("Cancel;Walk here;", actions(), "cancel first (bottom row), walk here last (top row)");
		MenuEntry top = (MenuEntry) ActionQueues.menuEntries.cursorLast((byte) 83);
		assertEquals(MenuInput.WALK, top.typeCode);
		// The key packs the point as x << 16 | y.
		assertEquals(14L << 16 | 24, top.key, "the walk entry keeps the mouse point");
		// x 13 is one pixel left of the view's x 14.
		MenuInput.build(13, 24);
		assertEquals("Cancel;", actions(), "left of the view (offset by its parents) only cancel");
		// Each build starts from an empty menu, so only "Cancel" is counted.
		assertEquals(1, KeyStream.menuEntryCount);
		ComponentRegistry.interfaceDefinitions[1][2].hidden = true;
		MenuInput.build(100, 100);
		assertEquals("Cancel;", actions(), "a hidden game view offers no walk");
	}

	@Test
	void aComponentUnderTheMouseAddsItsOptionsWithTheFirstOnTop() {
		InterfaceDefinition button = component(1 << 16 | 3, 1 << 16, 600, 10, 50, 20, 0);
		button.options = new String[] { "Open", null, "Close" };
		ComponentRegistry.interfaceDefinitions[1] = new InterfaceDefinition[] { ComponentRegistry.interfaceDefinitions[1][0], button };
		MenuInput.build(620, 15);
		// The null option is skipped; options are queued last to first, so "Open" ends on top.
		assertEquals("Cancel;Close;Open;", actions());
		MenuEntry top = (MenuEntry) ActionQueues.menuEntries.cursorLast((byte) 83);
		assertEquals(button.uid, top.componentId);
		assertEquals(0L, top.key, "the entry keeps its option index");
	}

	@Test
	void openMenuRowsRunTopDownFromTheNewestEntry() {
		MenuInput.build(100, 100);
		StringList.viewX = 50;
		Base64Codec.menuY = 60;
		MenuLayout.width = 100;
		// With the menu at (50, 60), y 88 is 8 pixels into the first row after the 20-pixel title;
		// y 104 is the same place one 16-pixel row lower.
		assertEquals("Walk here", MenuInput.entryAt(60, 60 + 20 + 8).action);
		assertEquals("Cancel", MenuInput.entryAt(60, 60 + 20 + 16 + 8).action);
		assertNull(MenuInput.entryAt(60, 60 + 10), "the title row takes nothing");
		// x 160 is past the menu's right edge, 50 + 100.
		assertNull(MenuInput.entryAt(160, 60 + 20 + 8), "right of the menu");
	}

	@Test
	void theHoverTextIsDrawnAtTheGameViewOnlyInAFrameThatDrewIt() {
		Canvas canvas = new Canvas();
		canvas.setSize(200, 100);
		DisplayTarget toolkit = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null);
		Player player = GameWorld.myPlayer;
		try {
			GameWorld.myPlayer = null;
			ComponentDrawer.renderContext = toolkit;
			// a font of solid 2x8 glyphs, 3 pixels apart
			IndexedSprite[] glyphs = new IndexedSprite[256];
			for (int i = 0; i < 256; i++) {
				glyphs[i] = new IndexedSprite();
				glyphs[i].width = 2;
				glyphs[i].height = 8;
				glyphs[i].palette = new int[] { 0, 0xffffff };
				glyphs[i].pixels = new byte[16];
				Arrays.fill(glyphs[i].pixels, (byte) 1);
			}
			byte[] metrics = new byte[259];
			Arrays.fill(metrics, 0, 256, (byte) 3);
			Fonts.metrics = new CameraMap(metrics);
			Fonts.defaultFont = toolkit.createScene(Fonts.metrics, glyphs, true);
			MenuInput.build(100, 100);
			// a frame (NoiseRenderer.renderFrame): its cycle, the root drawn, then the hover text
			LoadState.lastCounter = GameClock.defaultCounter;
			ClientState.zeroLevel = 0;
			client.drawComponents(ComponentRegistry.interfaceDefinitions[1], -1, 0, 0, 200, 100, 0, 0, 0, 0);
			toolkit.C(0, 0, 200, 100, 0, 0);
			LogicalViewportSize.drawHoverText(-120, toolkit);
			assertTrue(lit(toolkit, 18, 40) && !lit(toolkit, 0, 18), "\"Walk here\" at the view's corner (14, 24)");
			// the next frame does not draw the view (another root): no hover text
			LoadState.lastCounter = ++GameClock.defaultCounter;
			toolkit.C(0, 0, 200, 100, 0, 0);
			LogicalViewportSize.drawHoverText(-120, toolkit);
			assertTrue(!lit(toolkit, 0, 60));
		} finally {
			GameWorld.myPlayer = player;
			ComponentDrawer.renderContext = null;
			Fonts.defaultFont = null;
			Fonts.metrics = null;
			toolkit.releaseSlot(false);
		}
	}

	/** The toolkit of a test's frame (frame), released after it. */
	private DisplayTarget toolkit;
	/**
	 * Taken at construction so releaseFrame can restore the loader a test replaces.
	 */
	private final ObjectDefinitionLoader loader = IncomingPacket.objectLoader;

	@AfterEach
	void releaseFrame() {
		// Only tests that built a frame have anything to release.
		if (toolkit == null)
			return;
		NpcStore.npcTable.clear(-1);
		NpcList.npcsInScreenCount = 0;
		GameWorld.myPlayer = null;
		IncomingPacket.objectLoader = loader;
		ComponentDrawer.renderContext = null;
		Fonts.metrics = null;
		DefaultSprites.healthBar = null;
		// Reset so a walk packet written in one test does not remain in the next test's buffer.
		MapBaseX.outgoing.position = 0;
		toolkit.releaseSlot(false);
	}

	/**
	 * Npc definition 0 in the files of dir: named "Npc", option "Talk-to", of model 0, an upright quad 192
	 * wide and 320 tall facing both ways (ModelTemplate's format, version 13, 4 vertices, 4 faces), its
	 * head (opcode 60, an interface's model of it) model 0 too.
	 */
	private static void npcDefinition(File dir) throws Exception {
		StreamBuffer model = new StreamBuffer(128);
		for (int value : new int[] { 13, 0, 4, 0, 4, 0, 0, 0 })
			model.writeByte(value);
		for (int vertex = 0; vertex < 4; vertex++)
			for (int coordinate : new int[] { (vertex & 1) == 0 ? -96 : 96, (vertex & 2) == 0 ? 0 : -320, 0 })
				model.writeShort(coordinate);
		// Each side is two triangles; the back faces repeat the front ones in reverse order.
		for (int[] face : new int[][] { { 0, 1, 3 }, { 0, 3, 2 }, { 3, 1, 0 }, { 2, 3, 0 } })
			for (int value : new int[] { face[0], face[1], face[2], 8 << 10 | 6 << 7 | 70 })
				model.writeShort(value);
		byte[] npc = { 1, 1, 0, 0, 2, 'N', 'p', 'c', 0, 30, 'T', 'a', 'l', 'k', '-', 't', 'o', 0, 60, 1, 0, 0, 0 };
		IncomingPacket.objectLoader = new ObjectDefinitionLoader(null, 0, true, ConfigDecodeTest.archiveWith(new File(dir, "npcs"), 0, npc),
				ConfigDecodeTest.archive(new File(dir, "models"), 0, new byte[][] { ConfigDecodeTest.readBack(model).buffer }));
	}

	/**
	 * A frame on the pure-Java toolkit (540 x 370): a flat 48 x 48 scene, the local player on tile (24, tileY),
	 * with npc npc 1 (definition 0) two tiles north of it; the root drawn with the game view at (14, 24),
	 * 512 x 334, the camera looking north; the clip the whole canvas after it, as a frame ends.
	 */
	private void frame(int tileY, boolean npc) {
		Canvas canvas = new Canvas();
		canvas.setSize(540, 370);
		toolkit = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null);
		ComponentDrawer.renderContext = toolkit;
		SceneWalkOrderTest.flatScene(toolkit, 48);
		Player self = new Player();
		self.teleport((byte) -102, 24, tileY);
		GameWorld.myPlayer = self;
		// Counts from an earlier frame would leave actors listed that this scene does not hold.
		InScreenPlayers.inScreenCount = 0;
		NpcList.npcsInScreenCount = 0;
		PendingLoadHolder.pendingRegion = -1;
		Fonts.metrics = new CameraMap(new byte[259]);
		// the overheads measure with the health bar
		DefaultSprites.healthBar = new Sprite[] { toolkit.createBitmap(new int[4], 0, 2, 2, 2) };
		if (npc) {
			NpcUpdate.read(NpcUpdateTest.bits(8, 0, 15, 1, 14, 0, 5, 0, 5, 2, 15, 32767));
			// a game tick (past the cycle its forced move, none, ends) sets its bounds
			GameClock.defaultCounter = 1;
			Mobile.updateAll();
		}
		// every component's rectangle due for drawing
		ClientState.zeroLevel = 0;
		Arrays.fill(InterfaceRedrawFlagsAlt.dirtyRects, true);
		client.drawComponents(ComponentRegistry.interfaceDefinitions[1], -1, 0, 0, 540, 370, 0, 0, 0, 0);
		toolkit.F();
		// the game connection's cipher, for the walk packet
		MapBaseX.outgoing.initCipher(new int[] { 1, 2, 3, 4 }, (byte) 33);
	}

	@Test
	void anNpcIsPickedWhereItsModelIsDrawnNotOnTheGroundBesideIt(@TempDir File dir) throws Exception {
		npcDefinition(dir);
		frame(24, true);
		// the npc stands on the view's centre column (270); its feet about y 132, its top y 80, 28 pixels wide
		assertTrue(toolkit.KA(270, 92, 1, 1)[0] != 0, "the frame drew the npc's body at (270, 92)");
		MenuInput.build(270, 92);
		assertEquals("Cancel;Walk here;Talk-to;", actions(), "the body, over the ground of the tiles behind the npc");
		assertTrue(toolkit.KA(345, 126, 1, 1)[0] == 0);
		MenuInput.build(345, 126);
		assertEquals("Cancel;Walk here;", actions(), "the ground a tile east of the npc");
	}

	@Test
	void aClickWalksToTheTileWhoseGroundIsDrawnUnderItAndOnlyOnTheScene() {
		// the player on (24, 44), four rows from the scene's north edge
		frame(44, false);
		// tile (25, 45): its corners and centre as the toolkit projects them
		int[][] points = new int[5][3];
		for (int corner = 0; corner < 5; corner++) {
			// '+' binds tighter than '<<': corner 3 is (26 << 9, 46 << 9) = (13312, 23552); corner
			// 4 is the tile's centre.
			int x = corner == 4 ? 25 * 512 + 256 : 25 + (corner & 1) << 9, z = corner == 4 ? 45 * 512 + 256 : 45 + (corner >> 1) << 9;
			toolkit.na(x, 0, z, points[corner]);
		}
		int[] centre = points[4];
		// a point an eighth of the way in from each corner and from the middle of each side (0-1, 1-3, 3-2, 2-0)
		for (int corner = 0; corner < 4; corner++) {
			// Corners follow 0, 1, 3, 2, tracing the tile's outline, so each pair is a real edge.
			int[] at = points[corner], next = points[new int[] { 1, 3, 0, 2 }[corner]];
			int[][] near = { at, { (at[0] + next[0]) / 2, (at[1] + next[1]) / 2 } };
			for (int[] point : near) {
				// An eighth of the way towards the centre keeps the point off the border shared
				// with a neighbouring tile.
				int x = point[0] + (centre[0] - point[0]) / 8, y = point[1] + (centre[1] - point[1]) / 8;
				assertEquals(25 << 16 | 45, WalkRequest.tileAt(x, y), "(" + x + ", " + y + ") on tile (25, 45)'s ground");
			}
		}
		// a left click there walks: the minimap flag on the tile
		MenuInput.press(0, centre[0], (centre[1] + points[2][1]) / 2);
		assertEquals(25 + ", " + 45, HashTable.flagX + ", " + MarkerState.flagY);
		// past the north edge (row 48 would start) the view shows no ground: no tile, "Walk here" walks nowhere
		int[] beyond = new int[3];
		toolkit.na(24 * 512 + 256, 0, 48 * 512 + 256, beyond);
		// Below y 24, the view's top, so the point is on screen and only the missing ground leaves
		// it without a tile.
		assertTrue(beyond[1] > 24, "the point is in the view");
		assertEquals(-1, WalkRequest.tileAt(beyond[0], beyond[1]));
	}

	@Test
	void theFarthestGroundTheSceneDrawsIsPickedAndNoneBeyondIt() {
		int[] point = new int[3];
		// looking north from (24, 2): the tile walk ends at row 24, 22 rows ahead; tiles that far are a pixel
		// tall, so the point picks row 24 or the one before it
		frame(2, false);
		toolkit.na(24 * 512 + 256, 0, 24 * 512 + 256, point);
		int tile = WalkRequest.tileAt(point[0], point[1]);
		// Column 24 and a row past 22, far ahead of the player on row 2.
		assertTrue(tile >> 16 == 24 && (tile & 0xffff) > 2 + 20, "a tile more than 20 rows ahead: " + (tile & 0xffff));
		toolkit.releaseSlot(false);
		// looking north-west from (24, 10): on the view's centre column the draw sees up to tile (7, 27)
		CameraYaw.yaw = 2048;
		frame(10, false);
		// Reset once the frame is built, so later frames look north again.
		CameraYaw.yaw = 0;
		// the toolkit's projection without its far clip: the tile is past it, and drawn
		toolkit.sa(50, 1 << 20);
		toolkit.na(7 * 512 + 256, 0, 27 * 512 + 256, point);
		// Deeper than tileRadius tiles at 512 units per tile.
		assertTrue(point[2] > PlayerModel.tileRadius << 9);
		assertEquals(7 << 16 | 27, WalkRequest.tileAt(point[0], point[1]));
		// the next one, which it does not see (nor draw), holds no point
		toolkit.na(6 * 512 + 256, 0, 28 * 512 + 256, point);
		assertEquals(-1, WalkRequest.tileAt(point[0], point[1]));
	}

	@Test
	void groundSeenEdgeOnHoldsNoPointOfItsLine() {
		frame(44, false);
		// tile (25, 46) raised onto the line of sight to the ground two tiles past the scene's north edge,
		// where the view shows no ground: its four corners are drawn on that point's row
		int sight = 50 << 9, cameraY = LocationData.cameraY, cameraZ = CameraZState.cameraZ;
		// 49 x 49 corner heights for 48 x 48 tiles.
		int[][] heights = new int[49][49];
		for (int corner = 0; corner < 4; corner++)
			heights[25 + (corner & 1)][46 + (corner >> 1)] = cameraY * (sight - (46 + (corner >> 1) << 9)) / (sight - cameraZ);
		SceneRendererArray.renderers[0] = toolkit.createTerrain(48, 48, heights, new int[49][49], 512, 0, 0);
		int[] beyond = new int[3];
		toolkit.na(24 << 9, 0, sight, beyond);
		int[][] corners = new int[4][3];
		for (int corner = 0; corner < 4; corner++) {
			toolkit.na(25 + (corner & 1) << 9, heights[25 + (corner & 1)][46 + (corner >> 1)], 46 + (corner >> 1) << 9, corners[corner]);
			assertEquals(beyond[1], corners[corner][1], "corner " + corner + " on the row");
		}
		// the row's point at the view's west side is on no ground
		assertEquals(-1, WalkRequest.tileAt(20, beyond[1]));
	}

	@Test
	void anInterfaceModelDrawnAfterTheSceneLeavesThePickOnTheScenesCamera(@TempDir File dir) throws Exception {
		npcDefinition(dir);
		// the player on (24, 45), the npc on the scene's last row (24, 47)
		InterfaceDefinition[] root = ComponentRegistry.interfaceDefinitions[1];
		// The model component comes after the view in the group, so it is drawn after the scene.
		InterfaceDefinition model = component(1 << 16 | 3, 1 << 16, 530, 340, 10, 30, 0);
		model.type = 6;
		model.modelType = 8;
		model.modelId = 0;
		model.projectionScale = 100;
		model.projectionDepth = 100;
		ComponentRegistry.interfaceDefinitions[1] = new InterfaceDefinition[] { root[0], root[1], root[2], model };
		frame(45, true);
		assertTrue(((SoftwareDisplayTarget) toolkit).camera == TransformState.viewMatrix, "the interface's model left its camera on the toolkit");
		// the npc's head, where no ground is drawn behind it, and the ground a tile east of the npc
		assertEquals(-1, WalkRequest.tileAt(270, 84));
		MenuInput.build(270, 84);
		assertEquals("Cancel;Walk here;Talk-to;", actions());
		MenuInput.press(0, 345, 126);
		assertEquals("25, 47", HashTable.flagX + ", " + MarkerState.flagY);
	}

	/** Whether any pixel is drawn in the 20 rows below the view's top, from x on. */
	private static boolean lit(DisplayTarget toolkit, int x, int width) {
		// 20 rows from y 24, the view's top.
		for (int pixel : toolkit.KA(x, 24, width, 20))
			if ((pixel & 0xffffff) != 0)
				return true;
		return false;
	}
}
