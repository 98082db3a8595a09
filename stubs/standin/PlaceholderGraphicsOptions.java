package standin;

/**
 * Stands in for the game's graphics options interface (cache index 3, group GROUP), in the
 * layout InterfaceDefinition.decode reads (see PlaceholderInterfaces): a panel with the renderer
 * labels "Safe Mode", "OpenGL", "DirectX" and, a row below, "Software"; under each a click area.
 * The OpenGL, DirectX and Software areas run the renderer script with their toolkit id (1, 3,
 * 2); Safe Mode's has none: GraphicsOptionsUiPatcher gives it the DirectX one with toolkit 0
 * and hides Software. The labels are 150 px apart, beyond the patcher's 105 px neighbourhood.
 */
final class PlaceholderGraphicsOptions {
	static final int GROUP = 1000;
	/** The renderer script's id (any: the client learns it from the options themselves). */
	private static final int RENDERER_SCRIPT = 100;
	private static final int NONE = 65535;

	static byte[][] files() {
		return new byte[][] {
				end(head(0, NONE, 0, 0, 0, 0, 1).writeShort(0).writeShort(0), null),
				end(head(3, 0, 40, 40, 470, 140, 0).writeInt(0x3a352b).writeByte(1).writeByte(0), null),
				label(70, 60, "Safe Mode"), area(70, 80, null),
				label(220, 60, "OpenGL"), area(220, 80, 1),
				label(370, 60, "DirectX"), area(370, 80, 3),
				label(70, 130, "Software"), area(70, 150, 2) };
	}

	private static byte[] label(int x, int y, String text) {
		return end(head(4, 0, x, y, 100, 14, 0).writeShort(1).writeString(text).writeByte(14).writeByte(0).writeByte(0)
				.writeByte(0).writeByte(1).writeInt(0xffffff).writeByte(0), null);
	}

	/** A click area; toolkit null: no click script. */
	private static byte[] area(int x, int y, Integer toolkit) {
		return end(head(3, 0, x, y, 100, 14, 0).writeInt(0x5a5040).writeByte(1).writeByte(0), toolkit);
	}

	private static Buf head(int type, int parent, int x, int y, int width, int height, int sizeMode) {
		return new Buf(64).writeByte(0xff).writeByte(type).writeShort(0).writeShort(parent).writeShort(x).writeShort(y)
				.writeShort(width).writeShort(height).writeByte(sizeMode).writeByte(sizeMode).writeByte(0).writeByte(0).writeByte(0);
	}

	/** No options, names or params; the click script (two int arguments: script id, toolkit) when given, the other five empty. */
	private static byte[] end(Buf component, Integer toolkit) {
		component.writeByte(0).writeString("").writeString("").writeByte(0);
		if (toolkit == null)
			component.writeByte(0);
		else
			component.writeByte(2).writeByte(0).writeInt(RENDERER_SCRIPT).writeByte(0).writeInt(toolkit);
		for (int script = 1; script < 6; script++)
			component.writeByte(0);
		return component.toArray();
	}
}
