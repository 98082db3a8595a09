/**
 * The right-click menu in the game. While it is closed its entries are built afresh each tick
 * from what is under the mouse: the cancel entry first (the bottom row); over the game view "Walk
 * here", then the options of the players and npcs whose drawn model is under the mouse
 * (checkRegion through the last scene draw's camera, MapState.useSceneCamera;
 * LogicalViewportSize.updateEntityFollow); then the options of the root interface's components
 * under the mouse, then those of the open sub-interfaces. The newest entry is the top row, the one
 * the hover text names and a left click takes (and the topmost component there with a click script
 * but no options runs that script).
 * A right click opens the menu at the click (RenderOptions.alternateMode; sized by
 * StringList.updateInterfaces, drawn by RenderModeController.drawOverlay); a click on one of its
 * rows takes that entry, a click elsewhere or the mouse leaving it closes it.
 */
final class MenuInput {
	/** Entry types of the menu's own entries and component options (CHOSEN: outside the item, npc and location types). */
	static final int WALK = 23, CANCEL = 1011, COMPONENT_OPTION = 57;
	/** How far (pixels) the mouse may leave the open menu before it closes. */
	private static final int MARGIN = 10;

	/** Once a tick, before the tick's input: rebuilds the closed menu, closes an open one the mouse left. */
	static void tick() {
		ActionHandler mouse = MouseInputHolder.mouseInput;
		// Without mouse input the menu is neither rebuilt nor closed.
		if (mouse == null)
			return;
		int x = mouse.getPriority((byte) -117);
		int y = mouse.getState((byte) -25);
		// An open menu is not rebuilt, because build clears the list and the rows would shift.
		// With viewX 100 and width 150 it closes for x below 90 or above 260.
		if (!RenderOptions.alternateMode)
			build(x, y);
		else if (x < StringList.viewX - MARGIN || x > StringList.viewX + MenuLayout.width + MARGIN || y < Base64Codec.menuY - MARGIN
				|| y > Base64Codec.menuY + ResourceCache2.menuHeight + MARGIN)
			close();
	}

	/** A mouse press of the tick (InputPoller): type 0 left, 2 right. */
	static void press(int type, int x, int y) {
		if (RenderOptions.alternateMode) {
			MenuEntry entry = entryAt(x, y);
			// While the menu is open, any press closes it. Only a press on a selectable row also
			// takes that row's entry.
			close();
			if (entry != null)
				take(entry);
			return;
		}
		// The menu is rebuilt at the press point, so the entries match the click.
		build(x, y);
		if (type == 2) {
			// Sizing must come first, because open reads MenuLayout.width and
			// ResourceCache2.menuHeight.
			StringList.updateInterfaces(47);
			// Cancel is always present, so a single entry leaves nothing to choose and no menu
			// opens.
			if (KeyStream.menuEntryCount > 1)
				open(x, y);
		} else if (type == 0) {
			// The newest entry is the top row. The script search below still runs after it is
			// taken.
			take((MenuEntry) ActionQueues.menuEntries.cursorLast((byte) 83));
			// a component with a click script and no options takes the left click itself
			InterfaceDefinition[] root = rootComponents();
			// A null root starts the loop at -1 and skips it. Searching from the end finds the
			// topmost component first.
			for (int i = root == null ? -1 : root.length - 1; i >= 0; i--)
				if (root[i] != null && root[i].ops != null && root[i].options == null && under(root[i], x, y)) {
					queueScript(root[i]);
					break;
				}
		}
	}

	/** The menu's entries for the mouse at (x, y); notes the root's game view, where the hover text is drawn. */
	static void build(int x, int y) {
		ActionQueues.menuEntries.clear(-1);
		KeyStream.menuEntryCount = 0;
		// Cancel is added first, so it is always the bottom row.
		MenuActionUtils.addMenuEntry(0, 0L, false, -1, LocalizedString.cancel.getText(ClientConstants2.language, (byte) 0), -1, CANCEL, "", -1, true, false);
		InterfaceDefinition[] root = rootComponents();
		if (root == null)
			return;
		for (InterfaceDefinition view : root) {
			if (view == null || view.scriptSlot != SceneRenderState.sceneContentType)
				continue;
			// Ends as the last game view in the root, even one the mouse is not over.
			PendingInterfaces.pendingInterface = view;
			if (under(view, x, y)) {
				// take unpacks this with >> 16 and & 0xffff, so y must fit in 16 bits.
				MenuActionUtils.addMenuEntry(0, (long) x << 16 | y, false, -1, LocalizedString.walkHere.getText(ClientConstants2.language, (byte) 0), -1, WALK, "", -1, true, false);
				if (Projection.projector != null) {
					// The camera must be set to the last draw's before checkRegion, or hits miss
					// the drawn models.
					MapState.useSceneCamera(ComponentDrawer.renderContext);
					for (int i = 0; i < InScreenPlayers.inScreenCount; i++)
						addActor(Players.players[InScreenPlayerIndexes.inScreenIndexes[i]], x, y);
					// Npcs are added after players, so npc options list above player options.
					for (int i = 0; i < NpcList.npcsInScreenCount; i++)
						addActor(((NpcNode) NpcStore.npcTable.get(0, NpcList.npcIndexes[i])).npc, x, y);
				}
			}
		}
		// Component options are added after the game view's, so they list above them.
		// Sub-interfaces end up topmost.
		addOptions(root, x, y);
		LogicalViewportSize subs = new LogicalViewportSize(InterfaceState.openInterfaces);
		for (InterfaceOpenNode sub = (InterfaceOpenNode) subs.first(-46); sub != null; sub = (InterfaceOpenNode) subs.next(-415116576))
			addOptions(ComponentRegistry.interfaceDefinitions[sub.childInterfaceId], x, y);
	}

	/** The options of the group's components under (x, y); a first option's text from PrayerMenuText where it gives one. */
	private static void addOptions(InterfaceDefinition[] group, int x, int y) {
		for (int i = 0; group != null && i < group.length; i++) {
			InterfaceDefinition component = group[i];
			if (component == null || component.options == null || !under(component, x, y))
				continue;
			// the last option first, so that the first is the top row
			for (int option = component.options.length - 1; option >= 0; option--) {
				String text = PrayerMenuText.optionText(component, option);
				if (component.options[option] != null)
					MenuActionUtils.addMenuEntry(component.uid, option, false, -1, text != null ? text : component.options[option], -1, COMPONENT_OPTION, "", -1, true, false);
			}
		}
	}

	/** The actor's options when the canvas point (x, y) is on its model, placed and projected as the last frame drew it. */
	private static void addActor(Mobile actor, int x, int y) {
		if (actor != null && actor.checkRegion(x, y, 119, ComponentDrawer.renderContext))
			LogicalViewportSize.updateEntityFollow(actor, -30470);
	}

	/** Opens the sized menu centred on x below y, kept inside the canvas. */
	private static void open(int x, int y) {
		int left = x - MenuLayout.width / 2;
		// Example: screen 765, width 200 and x 700 give left 600, which is pulled back to 565. The
		// left edge is clamped last, so a menu wider than the canvas sticks to the left.
		if (left + MenuLayout.width > ScreenRenderer.screenSizeX)
			left = ScreenRenderer.screenSizeX - MenuLayout.width;
		if (left < 0)
			left = 0;
		int top = y;
		if (top + ResourceCache2.menuHeight > DisplayBounds.screenSizeY)
			top = DisplayBounds.screenSizeY - ResourceCache2.menuHeight;
		if (top < 0)
			top = 0;
		StringList.viewX = left;
		Base64Codec.menuY = top;
		RenderOptions.alternateMode = true;
		RefreshState.frameRefreshRequested = true;
	}

	private static void close() {
		RenderOptions.alternateMode = false;
		RefreshState.frameRefreshRequested = true;
	}

	/** The selectable entry on the open menu's row at (x, y) (rows as drawOverlay lays them out), or null. */
	static MenuEntry entryAt(int x, int y) {
		if (x <= StringList.viewX || x >= StringList.viewX + MenuLayout.width)
			return null;
		int row = 0;
		for (MenuEntry entry = (MenuEntry) ActionQueues.menuEntries.cursorFirst((byte) 66); entry != null; entry = (MenuEntry) ActionQueues.menuEntries.cursorNext(-20740), row++) {
			// Row 0, the cancel entry, is the bottom row. With menuY 100 and 3 entries its
			// baseline is 165, and it is hit for y from 153 to 168.
			int rowY = Base64Codec.menuY + 20 + 13 + 16 * (KeyStream.menuEntryCount - 1 - row);
			if (y > rowY - 13 && y < rowY + 4)
				return entry.selected ? entry : null;
		}
		return null;
	}

	/**
	 * Carries out an entry: "Walk here" walks to its point, a component option queues the
	 * component's click script (run by the game tick); cancel and the others do nothing here.
	 */
	private static void take(MenuEntry entry) {
		if (entry == null)
			return;
		if (entry.typeCode == WALK)
			WalkRequest.walkTo((int) (entry.key >> 16), (int) (entry.key & 0xffff));
		// The component is looked up again by uid; if none is found, nothing is queued.
		InterfaceDefinition component = entry.typeCode == COMPONENT_OPTION ? InterfaceLoader.getInterfaceDefinition(entry.componentId, (byte) 71) : null;
		if (component != null)
			queueScript(component);
	}

	/** Queues the component's click script (InterfaceDefinition.ops), if it has one, for the game tick to run. */
	private static void queueScript(InterfaceDefinition component) {
		if (component.ops == null)
			return;
		ScriptEnvironment script = new ScriptEnvironment();
		script.component = component;
		script.arguments = component.ops;
		CursorRegistry.scriptQueue.addLast(script, 31316);
	}

	/** The open root interface's components, or null. */
	private static InterfaceDefinition[] rootComponents() {
		int root = InterfaceStateHolder.openRootInterface;
		return root == -1 ? null : ComponentRegistry.interfaceDefinitions[root];
	}

	/** Whether (x, y) lies on the component, placed by its parents and the component its interface is opened in (their offsets less their scroll), none of them hidden. */
	static boolean under(InterfaceDefinition component, int x, int y) {
		if (client.isHidden(component))
			return false;
		int left = component.x;
		int top = component.y;
		for (InterfaceDefinition parent = InterfaceChildIterator.next(0, component); parent != null; parent = InterfaceChildIterator.next(0, parent)) {
			if (client.isHidden(parent))
				return false;
			// Scroll moves children back: y 10 in a parent at y 50 scrolled by 30 gives top 30.
			left += parent.x - parent.scrollX;
			top += parent.y - parent.scrollY;
		}
		// Left and top edges count as inside, right and bottom edges as outside. A zero width or
		// height never matches.
		return x >= left && x < left + component.width && y >= top && y < top + component.height;
	}
}
