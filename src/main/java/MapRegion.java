/**
 * A map region loader: TerrainBuilder's terrain plus the environment section that follows the
 * terrain in each region file.
 */
final class MapRegion extends TerrainBuilder {
	// set for the one-plane scene: only plane-0 chunks are applied and no environment is taken
	boolean skipEnvironment;

	MapRegion(int planeCount, int sizeX, int sizeY, boolean lowMemory, DefinitionCache definitions,
			ResourceCache2 floors, boolean skipEnvironment) {
		super(planeCount, sizeX, sizeY, lowMemory, definitions, floors);
		this.skipEnvironment = skipEnvironment;
	}

	/**
	 * Reads the environment section after a region's terrain: opcode 0 (or the end of the data)
	 * ends it, opcode 1 carries the environment id and four parameters, each an unsigned short.
	 * The values go into environment when it is given.
	 */
	final void loadEnvironment(int offsetY, DisplayTarget target, StreamBuffer buffer,
			int[] environment, int guard, int offsetX) {
		while (buffer.position < buffer.buffer.length) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0)
				break;
			if (opcode == 1) {
				for (int i = 0; i < 5; i++) {
					int value = buffer.readUnsignedShort();
					if (environment != null)
						environment[i] = i == 0 && value == 65535 ? -1 : value;
				}
			}
		}
	}

	/**
	 * One 8 by 8 chunk of a region file (AffineTransform.loadCollision, the copy of
	 * ActorBase.decodeRegionTiles): its terrain rotated into place, then the environment section.
	 * Only the chunk's offsets inside its region are passed, so the region base given to the tile
	 * decoder is 0.
	 */
	final void loadRegion(int rotation, int sourcePlane, int baseY, int chunkOffsetY, int chunkOffsetX, int baseX,
			int plane, byte[] data, int guard, DisplayTarget target, HeightClipData[] datas) {
		StreamBuffer buffer = new StreamBuffer(data);
		decodeRotatedChunk(baseX, chunkOffsetX >> 3, buffer, chunkOffsetY >> 3, plane, rotation, -21124, datas,
				sourcePlane, baseY);
		loadEnvironment(baseY, target, buffer, null, guard, baseX);
	}
}
