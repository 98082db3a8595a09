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
	 * The values go into environment when it is given. Opcode 2 carries one point light (an
	 * EasingCurve record, its position in scene units within the region): moved by the region's
	 * offset and registered on the tiles it reaches, when the toolkit makes lights.
	 */
	final void loadEnvironment(int offsetY, DisplayTarget target, StreamBuffer buffer,
			int[] environment, int guard, int offsetX) {
		// The end of the data ends the section as well, so a section without a 0 stops cleanly.
		while (buffer.position < buffer.buffer.length) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0)
				break;
			if (opcode == 1) {
				// The id and four parameters are always read, even when environment is null, so
				// the stream stays aligned.
				for (int i = 0; i < 5; i++) {
					int value = buffer.readUnsignedShort();
					// Only the id (index 0) maps 65535 to -1. The parameters keep 65535.
					if (environment != null)
						environment[i] = i == 0 && value == 65535 ? -1 : value;
				}
			} else if (opcode == 2) {
				// The record is read from the stream whether or not a light results, so the
				// position always advances.
				EasingCurve curve = new EasingCurve(target, buffer, 0);
				// light is null when the toolkit makes no lights; such a curve is not registered.
				if (curve.light != null) {
					// Region offsets are in tiles, shifted to scene units, e.g. 8 tiles with a
					// tileShift of 9 adds 4096.
					curve.light.x += offsetX << SceneScale.tileShift;
					curve.light.z += offsetY << SceneScale.tileShift;
					SceneGridReset.registerLocTiles(curve);
				}
			}
		}
	}

	/**
	 * Hands each registered light to the ground of the planes it spans, with the tiles it reaches:
	 * the light's area is packedRanges.length tiles a side, data holds them row by row (1: lit),
	 * each column's run as its packed range gives it. While the scene has lights (DebugFlag.enabled)
	 * the tile walk hands the lights of each drawn object's tile to the toolkit.
	 */
	static void lightGround() {
		// Lights are enabled only when at least one light is registered.
		DebugFlag.enabled = SpareCounters.spareCounterB > 0;
		for (int i = 0; i < SpareCounters.spareCounterB; i++) {
			EasingCurve curve = ItemDefinition.easingCurves[i];
			// The light's area is square, packedRanges.length tiles a side.
			int size = curve.packedRanges.length;
			int[] data = new int[size * size];
			for (int column = 0; column < size; column++) {
				// A range packs the start row in bits 8-15 and the run length in bits 0-7, e.g.
				// 0x0305 marks rows 3 to 7.
				int start = curve.packedRanges[column] >> 8 & 0xff;
				for (int row = start; row < start + (curve.packedRanges[column] & 0xff); row++)
					data[row * size + column] = 1;
			}
			// flag16Set runs up to the top plane; otherwise the last plane is flags.
			int last = curve.flag16Set ? RegionInfo.planeCount - 1 : curve.flags;
			// flag8Set starts from plane 0. With neither flag set only plane flags gets the light.
			for (int plane = curve.flag8Set ? 0 : curve.flags; plane <= last; plane++)
				SceneRendererArray.renderers[plane].applyLight(curve.light, data);
		}
	}

	/** Each registered light's intensity follows its wave at the time (client cycles, 50 a second). */
	static void animateLights(int time) {
		// Called once per time value. Each curve reads its own wave for that time.
		for (int i = 0; i < SpareCounters.spareCounterB; i++)
			ItemDefinition.easingCurves[i].updateCurve(time, false, (byte) -111);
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
		// The tile offsets become chunk indices by dividing by 8, e.g. 16 gives 2.
		decodeRotatedChunk(baseX, chunkOffsetX >> 3, buffer, chunkOffsetY >> 3, plane, rotation, -21124, datas,
				sourcePlane, baseY);
		// Reads on from where the terrain ended in the same buffer, so this must follow the
		// terrain decode. Its values are discarded, as environment is null.
		loadEnvironment(baseY, target, buffer, null, guard, baseX);
	}
}
