import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The right-click menu MenuInput builds from what is under the mouse, and its rows once open. */
class MenuInputTest {
	@BeforeEach
	void openRoot() {
		int root = 1 << 16;
		InterfaceDefinition container = component(root, -1, 0, 0, 765, 503, 0);
		InterfaceDefinition panel = component(root | 1, root, 10, 20, 600, 400, 0);
		InterfaceDefinition view = component(root | 2, root | 1, 4, 4, 512, 334, SceneRenderState.sceneContentType);
		ComponentRegistry.interfaceDefinitions = new InterfaceDefinition[][] { null, { container, panel, view } };
		InterfaceStateHolder.openRootInterface = 1;
		ActionQueues.menuEntries = new BufferPool();
		KeyStream.menuEntryCount = 0;
		MenuLock.locked = false;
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
		assertEquals("Cancel;Walk here;", actions(), "cancel first (bottom row), walk here last (top row)");
		MenuEntry top = (MenuEntry) ActionQueues.menuEntries.cursorLast((byte) 83);
		assertEquals(MenuInput.WALK, top.typeCode);
		assertEquals(14L << 16 | 24, top.key, "the walk entry keeps the mouse point");
		MenuInput.build(13, 24);
		assertEquals("Cancel;", actions(), "left of the view (offset by its parents) only cancel");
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
		assertEquals("Cancel;Close;Open;", actions());
		MenuEntry top = (MenuEntry) ActionQueues.menuEntries.cursorLast((byte) 83);
		assertEquals(button.uid, top.componentId);
		assertEquals(0L, top.key, "the entry keeps its option index");
	}

	@Test
	void openMenuRowsRunTopDownFromTheNewestEntry() {
		MenuInput.build(100, 100);
		StringList.viewX = 50;
		Base64Codec.spareCounter = 60;
		MenuLayout.width = 100;
		assertEquals("Walk here", MenuInput.entryAt(60, 60 + 20 + 8).action);
		assertEquals("Cancel", MenuInput.entryAt(60, 60 + 20 + 16 + 8).action);
		assertNull(MenuInput.entryAt(60, 60 + 10), "the title row takes nothing");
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

	/** Whether any pixel is drawn in the 20 rows below the view's top, from x on. */
	private static boolean lit(DisplayTarget toolkit, int x, int width) {
		for (int pixel : toolkit.KA(x, 24, width, 20))
			if ((pixel & 0xffffff) != 0)
				return true;
		return false;
	}
}
