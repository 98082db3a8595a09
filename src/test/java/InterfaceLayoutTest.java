/*
 * Installs a two-component group as the open root interface, sets the logical viewport to 300 by
 * 200, runs a refresh, and checks the sizes the refresh assigns. Every static the test changes is
 * put back in a finally block, so later tests see the previous viewport and no open interface.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** GameClientRefresher.refresh lays the open root interface out at the viewport size, each child against its parent. */
class InterfaceLayoutTest {
	/**
	 * Alt modes of 1 size the component as its parent's width and height less lessWidth and
	 * lessHeight. The root passes -1 as its parent.
	 */
	private static InterfaceDefinition fill(int uid, int parent, int lessWidth, int lessHeight) {
		InterfaceDefinition d = new InterfaceDefinition();
		d.uid = uid;
		d.parentId = parent;
		d.xAltMode = d.yAltMode = 1; // the parent's size less the fixed size
		d.fixedWidth = lessWidth;
		d.fixedHeight = lessHeight;
		return d;
	}

	@Test
	void childrenTakeTheirParentsWidthAndHeight() {
		InterfaceDefinition root = fill(1 << 16, -1, 0, 0);
		// The child's parentId holds the root's uid, which links the two. Its expected size is 300
		// - 10 = 290 by 200 - 20 = 180.
		InterfaceDefinition child = fill(1 << 16 | 1, 1 << 16, 10, 20);
		ComponentRegistry.interfaceDefinitions = new InterfaceDefinition[][] { null, { root, child } };
		InterfaceState.loadedGroups = new boolean[] { false, true };
		InterfaceStateHolder.openRootInterface = 1;
		// Saves both viewport statics so the finally block can restore them.
		int width = LogicalViewport.defaultWidth, height = LogicalViewportSize.initialCapacity;
		LogicalViewport.defaultWidth = 300;
		LogicalViewportSize.initialCapacity = 200;
		try {
			GameClientRefresher.refresh(false, true);
			assertEquals(300, root.width);
			assertEquals(200, root.height);
			assertEquals(290, child.width, "width from the parent's width");
			assertEquals(180, child.height, "height from the parent's height");
		} finally {
			LogicalViewport.defaultWidth = width;
			LogicalViewportSize.initialCapacity = height;
			InterfaceStateHolder.openRootInterface = -1;
			ComponentRegistry.interfaceDefinitions = null;
			InterfaceState.loadedGroups = null;
		}
	}
}
