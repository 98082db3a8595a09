/**
 * Produces a noise texture with the same settings as NoiseRenderer16, but puts -1 (0xFF) in the
 * first byte of each pair and the scaled sample in the second. It also holds static region
 * helpers: a flag test, and loadRegionData, which rebuilds the 18-slot per-region file id tables
 * around the camera's chunk and then shifts the scene origin.
 */
final class NoiseRendererRegion extends NoiseRenderer {
	private byte[] outputBuffer;
	static int updateCount;
	static int testCount;
	static int writeCount;
	static int currentRegion;
	static int generateCount;
	static int[] flagMasks;

	static {
		NoiseRendererRegion.currentRegion = -1;
		NoiseRendererRegion.flagMasks = new int[] { 1, 2, 4, 8 };
	}

	static final boolean checkFlags(final int value, final int check, final int flags) {
		++NoiseRendererRegion.testCount;
		if (check != 0) {
			NoiseRendererRegion.currentRegion = -26;
		}
		// The non-short-circuit | makes testBit8 run on every call. checkCombinedFlags runs only
		// when neither bit 0x40000 nor testBit8 is set.
		return (flags & 0x40000) != 0x0 | GlResourceHandle.testBit8(value, flags, (byte) (-56)) || InactivePipeline.checkCombinedFlags(-1, value, flags);
	}

	@Override
	final void writePixel(final int index, final byte b, final byte value) {
		if (b == 97) {
			++NoiseRendererRegion.writeCount;
			final int offset = index * 2;
			final int sample = 0xFF & value;
			this.outputBuffer[offset + 0] = -1;
			this.outputBuffer[offset + 1] = (byte) (sample * 3 >> 5);
		}
	}

	final byte[] generatePixels(final int width, final int check, final int depth, final int height) {
		this.outputBuffer = new byte[height * width * (depth * 2)];
		if (check < 19) {
			clearPalette(0);
		}
		++NoiseRendererRegion.generateCount;
		this.generateNoise(depth, height, width, -23747);
		return this.outputBuffer;
	}

	static final void loadRegionData(final int check) {
		++NoiseRendererRegion.updateCount;
		// Only the value 2024967811 does any work. It makes resizeMapArrays receive 0, and
		// shiftSceneOrigin receive check ^ 0x874D7107 = -124.
		if (check == 2024967811) {
			MapRegionNode.resizeMapArrays(check - 2024967811, ClientPreferences.sizeSetting.value);
			final int chunkX = (CameraXState.cameraX >> 12) + (MapBaseX.baseX >> 3);
			GameWorld.myPlayer.z = 0;
			LogicalViewport.clientZ = 0;
			final int chunkY = (MapBaseY.baseY >> 3) + (CameraZState.cameraZ >> 12);
			GameWorld.myPlayer.teleport((byte) (-57), 8, 8);
			final int regionCount = 18;
			RegionData.mapIds = new int[regionCount];
			MapData.mapData = new byte[regionCount][];
			ResourceTypeE.landscapeIds = new int[regionCount];
			RegionXteaHolder.regionXteas = new int[regionCount][4];
			AudioHandler.umIds = new int[regionCount];
			TerrainDataHolder.landscapeData = new byte[regionCount][];
			ObjectDataHolder.objectData = new byte[regionCount][];
			UnderlayLandscapeIds.ulIds = new int[regionCount];
			ExtraDataHolder.extraData = new byte[regionCount][];
			RegionNIds.nIds = new int[regionCount];
			VarpCache.regionIds = new int[regionCount];
			OpcodeTable61.extraData = new byte[regionCount][];
			int index = 0;
			// Region coordinates are chunk / 8 with truncating division. For example, chunkX 400
			// and mapSize 104 give the range (400 - 6) / 8 = 49 to (400 + 6) / 8 = 50.
			for (int i = (chunkX + -(MapRegionNode.mapSize >> 4)) / 8; i <= (chunkX + (MapRegionNode.mapSize >> 4)) / 8; ++i) {
				for (int j = (chunkY + -(DefinitionHolder.defaultLimit >> 4)) / 8; j <= (chunkY + (DefinitionHolder.defaultLimit >> 4)) / 8; ++j) {
					// Packs x into the bits above the low byte: i = 50 and j = 53 give 12853.
					VarpCache.regionIds[index] = (i << 8) + j;
					RegionData.mapIds[index] = LoadTask.idx5.getFileId("m" + i + "_" + j, (byte) 43);
					ResourceTypeE.landscapeIds[index] = LoadTask.idx5.getFileId("l" + i + "_" + j, (byte) (-105));
					RegionNIds.nIds[index] = LoadTask.idx5.getFileId("n" + i + "_" + j, (byte) 65);
					AudioHandler.umIds[index] = LoadTask.idx5.getFileId("um" + i + "_" + j, (byte) 63);
					UnderlayLandscapeIds.ulIds[index] = LoadTask.idx5.getFileId("ul" + i + "_" + j, (byte) 58);
					// ~x == 0 holds only when the n file id is -1; the region's other four ids are
					// then set to -1 as well.
					if (~RegionNIds.nIds[index] == 0x0) {
						RegionData.mapIds[index] = -1;
						ResourceTypeE.landscapeIds[index] = -1;
						AudioHandler.umIds[index] = -1;
						UnderlayLandscapeIds.ulIds[index] = -1;
					}
					++index;
				}
			}
			// Trailing slots past the last region get -1 in the five file id tables.
			for (int k = index; k < RegionNIds.nIds.length; ++k) {
				RegionNIds.nIds[k] = -1;
				RegionData.mapIds[k] = -1;
				ResourceTypeE.landscapeIds[k] = -1;
				AudioHandler.umIds[k] = -1;
				UnderlayLandscapeIds.ulIds[k] = -1;
			}
			int loadSize;
			if (ClientConfig.platformType == 3) {
				loadSize = 4;
			} else {
				loadSize = 8;
			}
			SceneModule.shiftSceneOrigin(false, check ^ 0x874D7107, chunkY, loadSize, chunkX);
		}
	}

	public NoiseRendererRegion() {
		super(8, 5, 8, 8, 2, 0.1f, 0.55f, 3.0f);
	}

	public static void clearPalette(final int n) {
		NoiseRendererRegion.flagMasks = null;
		if (n != -18734) {
			NoiseRendererRegion.flagMasks = null;
		}
	}
}
