package standin;

/**
 * Stands in for the game's interface archive (cache index 3): the root interface group the
 * stand-in opens after login (GameSession) and the world map pane, their components as
 * InterfaceDefinition.decode reads them: 0xff, type (| 0x80 with a name), content type, parent (65535: none), x, y, width,
 * height, size modes, position modes, hidden, slot (65535: none), the type's fields, options, action name, tooltip,
 * params and six empty scripts.
 * - 0: the root, as large as the viewport (size mode 1, 0 less than the parent);
 * - 1: its background, a filled rectangle as large as the root (what a redraw of the root
 *   paints over, e.g. where the right-click menu was);
 * - 2: the game view (content type 1407: the client draws the scene there);
 * - 3: the chat box, a filled rectangle; 4: a text line in it (font group 1);
 * - 5: the minimap (content type 1402), 6: the compass (1404), sprites with round masks (PlaceholderSprites).
 * - 7: the side panel, below the minimap, an empty container beside the game view that sub-interfaces open into (PANEL).
 * A sub-interface (group SUB): a root filling its parent, a filled rectangle, a text, a sprite (0)
 * and a model (0, the box). The prayer book (group 271): a root, filled rectangles 8 (the live
 * prayer of slot 0, option "Activate") and 42 (the quick prayer, option "Select"), the others empty.
 * The world map pane (group 755, ClientWorldMapBootstrap.WORLD_MAP_PANE): a root as large as the
 * viewport and a filled rectangle filling it (the tree has no world map drawing to put there).
 */
final class PlaceholderInterfaces {
	/** The root interface's group id. */
	static final int ROOT = 1, WORLD_MAP = 755, SUB = 2, PRAYER = 271;
	/** The groups of the archive, in ascending order (the reference table stores id deltas). */
	static final int[] GROUPS = {ROOT, SUB, PRAYER, WORLD_MAP};
	/** The root's side panel component (uid). */
	static final int PANEL = ROOT << 16 | 7;
	private static final int NONE = 65535;

	/** A group's files, one per component. */
	static byte[][] group(int id) {
		if (id == WORLD_MAP)
			return new byte[][] {
					end(component(0, 0, NONE, 0, 0, 0, 0, 1).writeShort(0).writeShort(0)),
					end(component(3, 0, 0, 0, 0, 0, 0, 1).writeInt(0x1f3550).writeByte(1).writeByte(0)) };
		if (id == SUB)
			return new byte[][] {
					end(component(0, 0, NONE, 0, 0, 0, 0, 1).writeShort(0).writeShort(0)),
					end(component(3, 0, 0, 0, 0, 0, 0, 1).writeInt(0x4a4030).writeByte(1).writeByte(0)),
					end(component(4, 0, 0, 10, 10, 200, 14, 0).writeShort(1).writeString("Sub-interface").writeByte(14).writeByte(0).writeByte(0)
							.writeByte(0).writeByte(1).writeInt(0xffff00).writeByte(0)),
					end(component(5, 0, 0, 10, 40, 32, 32, 0).writeInt(0).writeShort(0).writeByte(0).writeByte(0).writeInt(0).writeShort(NONE)
							.writeShort(0).writeShort(0)),
					end(component(6, 0, 0, 60, 40, 100, 100, 0).writeByte(1).writeShort(0).writeShort(0).writeShort(0).writeShort(0).writeShort(0)
							.writeShort(0).writeShort(1000).writeShort(NONE).writeByte(0).writeShort(100).writeShort(100)) };
		if (id == PRAYER) {
			byte[][] files = new byte[43][];
			files[0] = end(component(0, 0, NONE, 0, 0, 0, 0, 1).writeShort(0).writeShort(0));
			for (int child = 1; child < files.length; child++)
				files[child] = end(component(3, 0, 0, 20, child == 8 ? 20 : 60, child == 8 || child == 42 ? 40 : 0, 30, 0, child == 8 ? 0 : NONE).writeInt(0x806040)
						.writeByte(1).writeByte(0), child == 8 ? new String[] {"Activate"} : child == 42 ? new String[] {"Select"} : new String[0]);
			return files;
		}
		return new byte[][] {
				end(component(0, 0, NONE, 0, 0, 0, 0, 1).writeShort(0).writeShort(0)),
				end(component(3, 0, 0, 0, 0, 0, 0, 1).writeInt(0x000000).writeByte(1).writeByte(0)),
				end(component(3, 1407, 0, 4, 4, 512, 334, 0).writeInt(0).writeByte(1).writeByte(0)),
				end(component(3, 0, 0, 4, 342, 512, 157, 0).writeInt(0x3a352b).writeByte(1).writeByte(0)),
				end(component(4, 0, 0, 10, 348, 500, 14, 0).writeShort(1).writeString("Chat").writeByte(14).writeByte(0).writeByte(0)
						.writeByte(0).writeByte(1).writeInt(0xffffff).writeByte(0)),
				minimapSprite(1402, 570, 40, 152, PlaceholderSprites.MINIMAP), minimapSprite(1404, 530, 10, 33, PlaceholderSprites.COMPASS),
				end(component(0, 0, 0, 520, 200, 240, 295, 0).writeShort(0).writeShort(0)) };
	}

	/** A sprite component (type 5) of the given content type and sprite, size by size. */
	private static byte[] minimapSprite(int contentType, int x, int y, int size, int sprite) {
		return end(component(5, contentType, 0, x, y, size, size, 0).writeInt(sprite).writeShort(0).writeByte(0).writeByte(0)
				.writeInt(0).writeShort(NONE).writeShort(0).writeShort(0));
	}

	/** A component's common head (its slot when given, else none); the caller adds its type's fields, end() the tail. */
	private static Buf component(int type, int contentType, int parent, int x, int y, int width, int height, int sizeMode, int... slot) {
		return new Buf(64).writeByte(0xff).writeByte(type).writeShort(contentType).writeShort(parent).writeShort(x).writeShort(y)
				.writeShort(width).writeShort(height).writeByte(sizeMode).writeByte(sizeMode).writeByte(0).writeByte(0).writeByte(0)
				.writeShort(slot.length > 0 ? slot[0] : NONE);
	}

	/** The options given, no action name, tooltip or params, and six empty scripts. */
	private static byte[] end(Buf component, String... options) {
		component.writeByte(options.length);
		for (String option : options)
			component.writeString(option);
		component.writeString("").writeString("").writeByte(0);
		for (int script = 0; script < 6; script++)
			component.writeByte(0);
		return component.toArray();
	}
}
