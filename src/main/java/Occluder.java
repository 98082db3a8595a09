/**
 * An occluder: a box given by two corners (x1,y1,z1)-(x2,y2,z2) and its tile range. type picks the
 * plane kind (1 = constant x, 2 = constant z, 4 = flat); ResourceCache2.collectVisible sets
 * orientation (which side the camera is on, 1 to 5) and the slopes relative to the camera.
 * LocationDef.readLocation also builds a named record from a stream.
 */
final class Occluder {
	/**
	 * Static counter, 0 until its users change it.
	 */
	static int selfEntryCount;
	/** Client events waiting to be handed out (ClientEvent, MeshBufferSlot.acquireFromPool). */
	static LinkedRing pendingQueue = new LinkedRing();
	static IncomingPacket incomingOpcode = new IncomingPacket(34, -2);
	int type;
	int orientation;
	int x1;
	int x2;
	int y1;
	int y2;
	int z1;
	int z2;
	int tileX1;
	int tileX2;
	int tileZ1;
	int tileZ2;
	int xSlope1;
	int xSlope2;
	int ySlope1;
	int ySlope2;
	int zSlope1;
	int zSlope2;
	String name;
	CursorRegistry group;
	CursorRegistry modelType;
	int frameCount;
	int frameDuration;
	int valueA;
	int valueB;

	/**
	 * A box occluder; its corners, type and tile range are set by the code that builds it.
	 */
	Occluder() {
	}

	/**
	 * A named record; the box and slope fields keep their default of 0.
	 */
	Occluder(String name, CursorRegistry group, CursorRegistry modelType, int frameCount, int frameDuration, int valueA, int valueB) {
		this.name = name;
		this.group = group;
		this.modelType = modelType;
		this.frameCount = frameCount;
		this.frameDuration = frameDuration;
		this.valueA = valueA;
		this.valueB = valueB;
	}
}
