/**
 * World map state: the areas from the world map archive, the active area, and the visible map
 * rectangle (map coordinates) with the screen rectangle it is drawn in.
 */
final class WorldMapManager {
	static OpcodeCache archive;
	static BufferPool areaList = new BufferPool();
	/** Areas by id, built on first look-up. */
	static HashTable areaIndex;
	static WorldMapArea activeArea;
	static int mapMinX, mapMinY, mapMaxX, mapMaxY;
	static int screenMinX, screenMinY, screenMaxX, screenMaxY;
	static int offsetX, offsetY;
	static float zoom = 4.0F;
	static MapLayer mapRenderer;
	static MapLayer mapView;
	static MapLayer mapOverlay;

	/** Takes the world map archive; the areas are file 0.. of its "details" group. */
	static void init(OpcodeCache worldMapArchive, Object definitions, Object resources, Object objectDefinitions,
			Object actions, Object display, Object varps) {
		archive = worldMapArchive;
		resetCaches();
	}

	private static void loadAreas() {
		// The areas load once. With no archive, areaIndex stays null and the next call retries.
		if (areaIndex != null || archive == null)
			return;
		// The index is set before reading, so a missing "details" group leaves it empty until
		// resetCaches.
		areaIndex = new HashTable(16);
		areaList.clear(-1);
		int group = archive.getFileId("details", (byte) 0);
		if (group < 0)
			return;
		int count = archive.getFileCount(group, 0);
		for (int file = 0; file < count; file++) {
			byte[] data = archive.getFile(group, file);
			// Missing files are skipped without error.
			if (data == null)
				continue;
			WorldMapArea area = new WorldMapArea(new StreamBuffer(data));
			areaIndex.put(area.areaId, 0, area);
			areaList.addLast(area, 0);
		}
	}

	/** The first area holding the world point, or null. */
	static WorldMapArea findArea(int worldX, int worldY) {
		loadAreas();
		// Areas are in file order, so where areas overlap the lowest file wins.
		for (LinkedNode node = areaList.cursorFirst((byte) 120); node != null; node = areaList.cursorNext(-20740)) {
			WorldMapArea area = (WorldMapArea) node;
			if (area.contains(worldX, worldY))
				return area;
		}
		return null;
	}

	/** Drops the loaded areas so they are read again. */
	static void resetCaches() {
		areaIndex = null;
		areaList.clear(-1);
	}

	/** Forgets the view of the previous area. */
	static void resetCachedMapState() {
		// Zoom and the screen rectangle are kept.
		mapMinX = mapMinY = mapMaxX = mapMaxY = 0;
		offsetX = offsetY = 0;
	}

	/** A drawing layer of the map (renderer, view or overlay), sized in map tiles. */
	static final class MapLayer {
		int width;
		int height;
		int scale;
		int[] pixels;

		final void dispose(int guard) {
			pixels = null;
		}

		final void configure(int width, byte guard, int height) {
			this.width = width;
			this.height = height;
			// This replaces the old pixels; restore keeps them.
			pixels = new int[width * height];
		}

		final void restore(int width, int height, int scale) {
			this.width = width;
			this.height = height;
			this.scale = scale;
		}

		final void rescale(byte guard, int scale) {
			this.scale = scale;
		}
	}
}
