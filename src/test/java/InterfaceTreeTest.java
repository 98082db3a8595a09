/*
 * Draws small interface trees into a 24 by 16 pure-Java render context and reads single pixels
 * back. The checks cover drawing order, clipping to the container, hidden components,
 * click-rectangle slots and dirty flags. A second test checks that the root render draws a dragged
 * component after its siblings. Each test gets a fresh context with every dirty flag set, and the
 * context is released and the flags cleared afterwards.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Canvas;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** client.drawComponents on the pure-Java toolkit: array order, containers drawing their children, hidden components. */
class InterfaceTreeTest {
	private static final int W = 24, H = 16, BACK = 0x000000;
	private static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, YELLOW = 0xffff00;
	private DisplayTarget toolkit;

	@BeforeEach
	void create() {
		Canvas canvas = new Canvas();
		canvas.setSize(W, H);
		toolkit = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null);
		toolkit.C(0, 0, W, H, BACK, 0);
		ComponentDrawer.renderContext = toolkit;
		// zeroLevel counts the click rectangles taken during a draw, so it starts each test at 0.
		// Setting all dirty flags makes every slot draw.
		ClientState.zeroLevel = 0;
		java.util.Arrays.fill(InterfaceRedrawFlagsAlt.dirtyRects, true);
	}

	@AfterEach
	void release() {
		ComponentDrawer.renderContext = null;
		java.util.Arrays.fill(InterfaceRedrawFlagsAlt.dirtyRects, false);
		toolkit.releaseSlot(false);
	}

	/**
	 * The mask drops the top byte so the pixel compares with the plain RGB constants.
	 */
	private int px(int x, int y) {
		return toolkit.KA(x, y, 1, 1)[0] & 0xffffff;
	}

	/**
	 * Builds a filled type 3 component in the given colour, placed at x and y relative to its
	 * parent. The first test turns one into a container by setting its type to 0.
	 */
	private static InterfaceDefinition box(int uid, int parent, int x, int y, int w, int h, int colour) {
		InterfaceDefinition d = new InterfaceDefinition();
		d.uid = uid;
		d.parentId = parent;
		d.type = 3;
		d.filled = true;
		d.x = x;
		d.y = y;
		d.width = w;
		d.height = h;
		d.color = colour;
		return d;
	}

	@Test
	void laterSiblingsDrawOverEarlierOnesAndHiddenOnesAreSkipped() {
		// The uid base of group 100. Children use root | n and name the container as their parent.
		int root = 100 << 16;
		InterfaceDefinition container = box(root, -1, 1, 1, 20, 12, 0);
		container.type = 0;
		InterfaceDefinition hidden = box(root | 3, root, 0, 0, 20, 12, BLUE);
		hidden.hidden = true;
		InterfaceDefinition outside = box(root | 5, root, 30, 0, 4, 4, BLUE);
		// Traced: RED sits at container (1,1) plus (2,2), so it covers x 3 to 10. GREEN starts at
		// 1 + 6 = 7 and covers x 7 to 14. YELLOW is top-level and covers x 8 to 9 at full height.
		// The outside child starts at 31, past the container's right edge at 21. The hidden one
		// would have covered (20,12).
		InterfaceDefinition[] tree = { container, box(root | 1, root, 2, 2, 8, 8, RED), box(root | 2, root, 6, 2, 8, 8, GREEN), hidden,
				box(root | 4, -1, 8, 0, 2, 16, YELLOW), outside };
		client.drawComponents(tree, -1, 0, 0, W, H, 0, 0, 0, 0);
		assertEquals(RED, px(3, 3), "child placed at container + own offset");
		assertEquals(BACK, px(2, 3));
		assertEquals(GREEN, px(7, 3), "the later sibling covers the earlier one");
		assertEquals(GREEN, px(14, 10));
		assertEquals(YELLOW, px(8, 3), "a top-level component after the container draws over its children");
		assertEquals(BACK, px(20, 12), "the hidden component is not drawn");
		assertEquals(BACK, px(22, 2), "children are clipped to the container");
		// The container takes slot 0 and YELLOW takes slot 1. Children and the hidden component
		// reuse slot 0.
		assertEquals(2, ClientState.zeroLevel, "one click rectangle per top-level component");
		assertEquals(0, tree[1].rectSlot, "children share their container's rectangle");
		assertEquals(1, tree[4].rectSlot);
		assertEquals(0, hidden.rectSlot, "a hidden component still takes its slot");
		toolkit.C(0, 0, W, H, BACK, 0);
		ClientState.zeroLevel = 0;
		// Clearing slot 1's flag skips YELLOW on the second pass, so (8,3) keeps GREEN.
		InterfaceRedrawFlagsAlt.dirtyRects[1] = false;
		client.drawComponents(tree, -1, 0, 0, W, H, 0, 0, 0, 0);
		assertEquals(GREEN, px(7, 3));
		assertEquals(GREEN, px(8, 3), "a slot not flagged dirty is not redrawn");
	}

	@Test
	void theRootDrawsItsDraggedComponentLast() {
		// dragRenderMode 1, together with selectedInterface and deferredDragMode 1, makes the
		// render draw the red component after GREEN. Its two rectangles plus GREEN's give
		// zeroLevel 3.
		int root = 2 << 16;
		InterfaceDefinition dragged = box(root, -1, 2, 2, 8, 8, RED);
		dragged.dragRenderMode = 1;
		ComponentRegistry.interfaceDefinitions = new InterfaceDefinition[][] { null, null, { dragged, box(root | 1, -1, 6, 2, 8, 8, GREEN) } };
		InterfaceState.loadedGroups = new boolean[] { false, false, true };
		InterfaceStateHolder.openRootInterface = 2;
		ScreenRenderer.screenSizeX = W;
		DisplayBounds.screenSizeY = H;
		ColourState.selectedInterface = dragged;
		AudioHandler.deferredDragMode = 1;
		// The finally block undoes every static set above, so other tests start with no open root
		// and no drag.
		try {
			RenderTask.renderScene((byte) -66);
			assertEquals(RED, px(7, 3), "the dragged component covers the later sibling");
			assertEquals(GREEN, px(12, 3));
			assertEquals(3, ClientState.zeroLevel, "the dragged component takes a rectangle in each pass");
		} finally {
			ColourState.selectedInterface = null;
			AudioHandler.deferredDragMode = 0;
			InterfaceStateHolder.openRootInterface = -1;
			ComponentRegistry.interfaceDefinitions = null;
			InterfaceState.loadedGroups = null;
		}
	}
}
