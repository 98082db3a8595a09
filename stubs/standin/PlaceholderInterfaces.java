package standin;

/**
 * Stands in for the game's interface archive (cache index 3): the root interface group the
 * stand-in opens after login (GameSession) and the world map pane, their components as
 * InterfaceDefinition.decode reads them: 0xff, type (| 0x80 with a name), content type, parent (65535: none), x, y, width,
 * height, size modes, position modes, hidden, the type's fields, options, action name, tooltip,
 * params and six empty scripts.
 * - 0: the root, as large as the viewport (size mode 1, 0 less than the parent);
 * - 1: its background, a filled rectangle as large as the root (what a redraw of the root
 *   paints over, e.g. where the right-click menu was);
 * - 2: the game view (content type 1407: the client draws the scene there);
 * - 3: the chat box, a filled rectangle; 4: a text line in it (font group 1);
 * - 5: the minimap (content type 1402), 6: the compass (1404), sprites with round masks (PlaceholderSprites).
 * The world map pane (group 755, ClientWorldMapBootstrap.WORLD_MAP_PANE): a root as large as the
 * viewport and a filled rectangle filling it (the tree has no world map drawing to put there).
 */
final class PlaceholderInterfaces {
	/** The root interface's group id. */
	static final int ROOT = 1, WORLD_MAP = 755;
	/** The groups of the archive. */
	static final int[] GROUPS = {ROOT, WORLD_MAP};
	private static final int NONE = 65535;

	/** A group's files, one per component. */
	static byte[][] group(int id) {
		if (id == WORLD_MAP)
			return new byte[][] {
					end(component(0, 0, NONE, 0, 0, 0, 0, 1).writeShort(0).writeShort(0)),
					end(component(3, 0, 0, 0, 0, 0, 0, 1).writeInt(0x1f3550).writeByte(1).writeByte(0)) };
		return new byte[][] {
				end(component(0, 0, NONE, 0, 0, 0, 0, 1).writeShort(0).writeShort(0)),
				end(component(3, 0, 0, 0, 0, 0, 0, 1).writeInt(0x000000).writeByte(1).writeByte(0)),
				end(component(3, 1407, 0, 4, 4, 512, 334, 0).writeInt(0).writeByte(1).writeByte(0)),
				end(component(3, 0, 0, 4, 342, 512, 157, 0).writeInt(0x3a352b).writeByte(1).writeByte(0)),
				end(component(4, 0, 0, 10, 348, 500, 14, 0).writeShort(1).writeString("Chat").writeByte(14).writeByte(0).writeByte(0)
						.writeByte(0).writeByte(1).writeInt(0xffffff).writeByte(0)),
				minimapSprite(1402, 570, 40, 152, PlaceholderSprites.MINIMAP), minimapSprite(1404, 530, 10, 33, PlaceholderSprites.COMPASS) };
	}

	/** A sprite component (type 5) of the given content type and sprite, size by size. */
	private static byte[] minimapSprite(int contentType, int x, int y, int size, int sprite) {
		return end(component(5, contentType, 0, x, y, size, size, 0).writeInt(sprite).writeShort(0).writeByte(0).writeByte(0)
				.writeInt(0).writeShort(NONE).writeShort(0).writeShort(0));
	}

	/** A component's common head; the caller adds its type's fields, end() the tail. */
	private static Buf component(int type, int contentType, int parent, int x, int y, int width, int height, int sizeMode) {
		return new Buf(64).writeByte(0xff).writeByte(type).writeShort(contentType).writeShort(parent).writeShort(x).writeShort(y)
				.writeShort(width).writeShort(height).writeByte(sizeMode).writeByte(sizeMode).writeByte(0).writeByte(0).writeByte(0);
	}

	/** No options, action name, tooltip or params, and six empty scripts. */
	private static byte[] end(Buf component) {
		component.writeByte(0).writeString("").writeString("").writeByte(0);
		for (int script = 0; script < 6; script++)
			component.writeByte(0);
		return component.toArray();
	}
}
