/**
 * Holds a named material's two cursor registries and its size and offset. getMaterial returns the
 * shared LightRenderTypes.bitMathType only for the argument -110, returns null for any other, and
 * counts the calls that succeed.
 */
final class NamedMaterial implements MaterialSource {
	String name;
	static int accessCount;
	CursorRegistry cursorRegistry;
	CursorRegistry modelData;
	int sizeX;
	int sizeY;
	int offsetX;
	int offsetY;

	@Override
	public final MenuActionUtils getMaterial(byte b) {
		if (b != -110) {
			return null;
		}
		accessCount++;
		return LightRenderTypes.bitMathType;
	}

	NamedMaterial(String name, CursorRegistry cursorRegistry, CursorRegistry modelData, int offsetY, int sizeY, int sizeX, int offsetX) {
		this.cursorRegistry = cursorRegistry;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.offsetY = offsetY;
		this.offsetX = offsetX;
		this.name = name;
		this.modelData = modelData;
	}
}
