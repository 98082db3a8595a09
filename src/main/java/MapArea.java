/**
 * A world map area as MapBaseY.loadAppearance reads it: id, name, internal name, origin and
 * background colour, whether it is shown in the list, default zoom and group, and its sections.
 * finish computes the world bounds of all sections.
 */
final class MapArea extends LinkedNode {
	int id;
	String name;
	String internalName;
	int origin;
	int backgroundColour;
	boolean listed;
	int zoom;
	int group;
	BufferPool sections = new BufferPool();
	/**
	 * The bounds start at the extremes so the first section sets them. With no sections min stays
	 * above max.
	 */
	int minX = Integer.MAX_VALUE;
	int minY = Integer.MAX_VALUE;
	int maxX = Integer.MIN_VALUE;
	int maxY = Integer.MIN_VALUE;

	MapArea(int id, String name, String internalName, int origin, int backgroundColour, boolean listed, int zoom, int group) {
		this.id = id;
		this.name = name;
		this.internalName = internalName;
		this.origin = origin;
		this.backgroundColour = backgroundColour;
		this.listed = listed;
		this.zoom = zoom;
		this.group = group;
	}

	/**
	 * Call after all sections are added. A repeat call changes nothing, since min and max over the
	 * same sections agree.
	 */
	final void finish(byte check) {
		for (LinkedNode node = sections.cursorFirst((byte) 57); node != null; node = sections.cursorNext(-20740)) {
			MapAreaSection section = (MapAreaSection) node;
			minX = Math.min(minX, section.worldMinX);
			minY = Math.min(minY, section.worldMinY);
			maxX = Math.max(maxX, section.worldMaxX);
			maxY = Math.max(maxY, section.worldMaxY);
		}
	}
}
