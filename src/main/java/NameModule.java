/**
 * Holds static client state and two helpers. One turns a base-37 packed long back into text,
 * reading digits least significant first through SharedTables.charTable and then reversing. The
 * other draws the floor decoration of up to four neighbouring tiles on one level. A call counter
 * is kept for the decoder, and clearNameCache drops the shared BufferPool reference only when
 * passed 23685.
 */
final class NameModule extends ClientModule {

	static int decodeCount = 0;

	// base-37 name: '_' capitalizes the previous character and becomes a non-breaking space
	static final String decodeBase37Name(long base37Name, int UNUSED) {
		decodeCount++;
		if (base37Name > UNUSED && base37Name < 0x5B5B57F8A98A5DD1L) {
			// A lowest digit of zero returns null, as do values outside the range tested above.
			if (base37Name % 37L == 0L)
				return null;
			// Counts base-37 digits to size the buffer; for example 38 = 1 * 37 + 1 gives a length
			// of 2.
			int length = 0;
			long remaining = base37Name;
			while (remaining != 0L) {
				remaining /= 37L;
				length++;
			}
			StringBuffer buffer = new StringBuffer(length);
			while (base37Name != 0L) {
				long previous = base37Name;
				base37Name /= 37L;
				// previous - base37Name * 37 is the remainder, so each pass yields the next least
				// significant digit.
				char decodedChar = SharedTables.charTable[(int) (previous - base37Name * 37L)];
				// The buffer is reversed later, so the character uppercased here ends up right
				// after the non-breaking space in the result.
				if (decodedChar == '_') {
					int lastIndex = buffer.length() - 1;
					buffer.setCharAt(lastIndex, Character.toUpperCase(buffer.charAt(lastIndex)));
					decodedChar = '\u00a0';
				}
				buffer.append(decodedChar);
			}
			// Reversing puts the most significant digit first, and the first character is then
			// uppercased.
			buffer.reverse();
			buffer.setCharAt(0, Character.toUpperCase(buffer.charAt(0)));
			return buffer.toString();
		}
		return null;
	}

	static BufferPool pool = new BufferPool();
	static int cachedId = -1;

	static int spareCounter;

	/**
	 * Each neighbour is drawn only when its grid index stays within SceneBounds and its decoration
	 * reports ready; the offsets passed shift each draw by one SceneScale.tileSize in that
	 * neighbour's direction.
	 */
	final static void renderAdjacentTiles(DisplayTarget target, RenderTarget renderTarget, int level, int screenX, int screenY) {
		if (screenX < SceneBounds.sizeX) {
			SceneTile tile = SceneTileGrid.tiles[level][screenX + 1][screenY];
			if (tile != null && tile.floorDecor != null && tile.floorDecor.isReady(0))
				renderTarget.drawTo(tile.floorDecor, 0, target, SceneScale.tileSize, -8763, 0, true);
		}
		if (screenY < SceneBounds.sizeY) {
			SceneTile tile = SceneTileGrid.tiles[level][screenX][screenY + 1];
			if (tile != null && tile.floorDecor != null && tile.floorDecor.isReady(0))
				renderTarget.drawTo(tile.floorDecor, 0, target, 0, -8763, SceneScale.tileSize, true);
		}
		if (screenX < SceneBounds.sizeX && screenY < SceneBounds.sizeY) {
			SceneTile tile = SceneTileGrid.tiles[level][screenX + 1][screenY + 1];
			if (tile != null && tile.floorDecor != null && tile.floorDecor.isReady(0))
				renderTarget.drawTo(tile.floorDecor, 0, target, SceneScale.tileSize, -8763, SceneScale.tileSize, true);
		}
		if (screenX < SceneBounds.sizeX && screenY > 0) {
			SceneTile tile = SceneTileGrid.tiles[level][screenX + 1][screenY - 1];
			if (tile != null && tile.floorDecor != null && tile.floorDecor.isReady(0))
				renderTarget.drawTo(tile.floorDecor, 0, target, SceneScale.tileSize, -8763, -SceneScale.tileSize, true);
		}
	}

	public static void clearNameCache(int UNUSED) {
		if (UNUSED == 23685)
			pool = null;
	}

	static int frameCounter = 0;
}
