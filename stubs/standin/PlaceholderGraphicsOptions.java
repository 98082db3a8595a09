package standin;

/**
 * Stands in for the game's graphics options interface (cache index 3, group GROUP), in the
 * layout InterfaceDefinition.decode reads (see PlaceholderInterfaces): a panel with the renderer
 * labels "Safe Mode", "OpenGL", "DirectX" and, a row below, "Software", "Save" and "Cancel"; a
 * third row "Window" and "Full screen"; under each a click area. The OpenGL, DirectX and Software
 * areas run the renderer script with their toolkit id (1, 3, 2); Safe Mode's has none:
 * GraphicsOptionsUiPatcher gives it the DirectX one with toolkit 0 and hides Software. Save and
 * Cancel run their own scripts, Window and Full screen the screen mode script with mode 1 or 3.
 * The labels are 150 px apart, beyond the patcher's 105 px neighbourhood.
 */
final class PlaceholderGraphicsOptions {
	static final int GROUP = 1000;
	/** The scripts' ids (any: the client learns them from the options themselves). */
	private static final int RENDERER_SCRIPT = 100, SAVE_SCRIPT = 101, CANCEL_SCRIPT = 102, SCREEN_MODE_SCRIPT = 103;
	private static final int NONE = 65535;

	static byte[][] files() {
		return new byte[][] {
				end(head(0, NONE, 0, 0, 0, 0, 1).writeShort(0).writeShort(0)),
				end(head(3, 0, 40, 40, 470, 190, 0).writeInt(0x3a352b).writeByte(1).writeByte(0)),
				label(70, 60, "Safe Mode"), area(70, 80),
				label(220, 60, "OpenGL"), area(220, 80, RENDERER_SCRIPT, 1),
				label(370, 60, "DirectX"), area(370, 80, RENDERER_SCRIPT, 3),
				label(70, 130, "Software"), area(70, 150, RENDERER_SCRIPT, 2),
				label(220, 130, "Save"), area(220, 150, SAVE_SCRIPT),
				label(370, 130, "Cancel"), area(370, 150, CANCEL_SCRIPT),
				label(220, 190, "Window"), area(220, 210, SCREEN_MODE_SCRIPT, 1),
				label(370, 190, "Full screen"), area(370, 210, SCREEN_MODE_SCRIPT, 3) };
	}

	private static byte[] label(int x, int y, String text) {
		return end(head(4, 0, x, y, 100, 14, 0).writeShort(1).writeString(text).writeByte(14).writeByte(0).writeByte(0)
				.writeByte(0).writeByte(1).writeInt(0xffffff).writeByte(0));
	}

	/** A click area running the script (id, then int arguments); none given: no click script. */
	private static byte[] area(int x, int y, int... script) {
		return end(head(3, 0, x, y, 100, 14, 0).writeInt(0x5a5040).writeByte(1).writeByte(0), script);
	}

	private static Buf head(int type, int parent, int x, int y, int width, int height, int sizeMode) {
		return new Buf(64).writeByte(0xff).writeByte(type).writeShort(0).writeShort(parent).writeShort(x).writeShort(y)
				.writeShort(width).writeShort(height).writeByte(sizeMode).writeByte(sizeMode).writeByte(0).writeByte(0).writeByte(0)
				.writeShort(NONE);
	}

	/** No options, names or params; the click script (its id and arguments, all ints) when given, the other five empty. */
	private static byte[] end(Buf component, int... script) {
		component.writeByte(0).writeString("").writeString("").writeByte(0);
		component.writeByte(script.length);
		for (int value : script)
			component.writeByte(0).writeInt(value);
		for (int other = 1; other < 6; other++)
			component.writeByte(0);
		return component.toArray();
	}
}
