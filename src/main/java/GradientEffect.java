/**
 * Turns a graph of TextureOperation nodes into pixel data in one of three forms: scaled float
 * RGBA, packed ARGB with alpha taken from a channel, or opaque ARGB. The stream constructor
 * decodes the nodes, links each node's inputs by index and picks the nodes feeding colour, alpha
 * and scale. conditionsMet checks that every cache and source id those nodes need is available.
 * Each build method sets the shared ArchiveRegistry.spriteArchive and ContainerType.configCache,
 * prepares every operation and sizes TextureColumns. It then reads one row at a time from the
 * chosen nodes and releases the operations at the end. Static helpers apply scene state, react to
 * setting changes and draw a four-vertex shape with or without clipping.
 */
final class GradientEffect extends CacheableNode {
	private TextureOperation colourOperation;
	private TextureOperation scaleOperation;
	private TextureOperation alphaOperation;
	private TextureOperation[] operations;
	static IncomingPacket opcode67Packet = new IncomingPacket(67, 28);
	private int[] cacheIds;
	private int[] sourceIds;
	static IncomingPacket opcode35Packet = new IncomingPacket(35, 14);
	static boolean enabled = true;
	public static int counter = 0;

	/**
	 * Channel values are 12-bit fixed point, where 4096 means 1.0. The result holds width rows of
	 * height pixels at four floats each, and rows follow one another unless transposed.
	 */
	final float[] buildFloatChannels(MeshSource meshSource, int width, OpcodeCache opcodeCache, boolean transposed, int variant, int height) {
		ArchiveRegistry.spriteArchive = opcodeCache;
		floatChannelsCount++;
		ContainerType.configCache = meshSource;
		for (int i = 0; operations.length > i; i++)
			operations[i].prepare(width, 30229, height);
		TextureColumns.setSize(-49, height, width);
		float[] channels = new float[height * width * 4];
		int offset = 0;
		if (variant != -21217)
			buildIntColours(-85, false, -0.7476970638506755, null, 118, null, -1);
		for (int row = 0; row < width; row++) {
			int[] blue;
			int[] red;
			int[] green;
			if (!colourOperation.monochrome) {
				int[][] rgb = colourOperation.getColourRow(row, (byte) 95);
				blue = rgb[2];
				red = rgb[0];
				green = rgb[1];
			} else {
				int[] mono = colourOperation.getMonochromeRow((byte) -86, row);
				green = red = blue = mono;
			}
			int[] alpha;
			if (!alphaOperation.monochrome)
				alpha = alphaOperation.getColourRow(row, (byte) -100)[0];
			else
				alpha = alphaOperation.getMonochromeRow((byte) -3, row);
			int[] scale;
			if (scaleOperation.monochrome)
				scale = scaleOperation.getMonochromeRow((byte) -45, row);
			else
				scale = scaleOperation.getColourRow(row, (byte) 83)[0];
			// Transposed: each row starts at its own 4-float slot, and successive pixels are
			// width * 4 floats apart (one per row), so any width by height works.
			if (transposed)
				offset = row << 2;
			// Columns are written from height - 1 down to 0, so in the untransposed layout each
			// row is stored in reverse column order.
			for (int column = -1 + height; column >= 0; column--) {
				float alphaValue = alpha[column] / 4096.0F;
				// The factor runs from 1/4096 at scale 0 up to 32/4096 at scale 4096. So red 4096
				// becomes 1.0 at scale 0 and 32.0 at scale 4096, while alpha is only clamped to
				// 0..1.
				float factor = (1.0F + scale[column] * 31.0F / 4096.0F) / 4096.0F;
				if (!(alphaValue < 0.0F)) {
					if (alphaValue > 1.0F)
						alphaValue = 1.0F;
				} else
					alphaValue = 0.0F;
				channels[offset++] = red[column] * factor;
				channels[offset++] = green[column] * factor;
				channels[offset++] = factor * blue[column];
				channels[offset++] = alphaValue;
				if (transposed)
					offset += (width << 2) - 4;
			}
		}
		// Every operation prepared at the start is released once all rows have been read.
		for (int i = 0; operations.length > i; i++)
			operations[i].release(0);
		return channels;
	}

	/**
	 * Runs processStateChange first for any mode other than 38. It then copies zoom, level and
	 * default value from the messenger at [index][plane] when one exists, and refreshes the scene
	 * either way.
	 */
	static final void applySceneState(int plane, byte mode, int index) {
		sceneStateCount++;
		if (mode != 38)
			processStateChange((byte) -124);
		ClientMessenger messenger = RenderUtils.messengers[index][plane];
		if (messenger != null) {
			Base64Codec.zoomState = messenger.zoom;
			TextureLoader.level = messenger.level;
			ConfigNode.defaultValue = messenger.defaultValue;
		}
		SceneRefresh.refresh((byte) -100);
	}

	/**
	 * Returns false at the first missing dependency, and true when all are present, which includes
	 * both id arrays being empty. When SpriteLookup.groupId is non-negative, a cache id must be
	 * ready within that group; otherwise it only needs to be cached.
	 */
	final boolean conditionsMet(byte guard, OpcodeCache cache, MeshSource source) {
		conditionsCount++;
		if (SpriteLookup.groupId >= 0) {
			for (int i = 0; cacheIds.length > i; i++) {
				if (!cache.isEntryReady((byte) 35, SpriteLookup.groupId, cacheIds[i]))
					return false;
			}
		} else {
			for (int i = 0; i < cacheIds.length; i++) {
				if (!cache.isCached((byte) 125, cacheIds[i]))
					return false;
			}
		}
		int ignored = 81 % ((guard - 4) / 55);
		for (int i = 0; i < sourceIds.length; i++) {
			if (!source.isInBounds(sourceIds[i], 39))
				return false;
		}
		return true;
	}

	public static void releasePacketStatics(byte guard) {
		opcode67Packet = null;
		opcode35Packet = null;
		if (guard != -23)
			opcode67Packet = null;
	}

	/**
	 * The pending setting decides the player-list allocation. Setting 0 clears the cached tiles
	 * and allocates 0. Setting 1 resets the bounds, allocates 512 and reloads the region if tile
	 * data is present. Any other value allocates 2.
	 */
	static final void processStateChange(byte guard) {
		if (guard != -124)
			releasePacketStatics((byte) 65);
		stateChangeCount++;
		int setting = PreferencesHolder.preferences.checkPendingState(28869, KeyedOperation.settingKey);
		if (setting != 0) {
			if (setting != 1) {
				// With the guard -124 passed by applySceneState, guard ^ 0xffffff84 is 0. The byte
				// is (mode - 4) & 0xff, so mode 5 gives 1 and mode 3 gives the byte -1.
				BoundsConstants.configure(guard ^ 0xffffff84, (byte) (-4 + ModeOperation.mode & 0xff));
				PlayerListUtils.allocateArrays(2, true);
			} else {
				BoundsConstants.configure(0, (byte) 0);
				PlayerListUtils.allocateArrays(512, true);
				if (ObjectTable.tileData != null)
					RegionLoader.refresh(23057);
			}
		} else {
			ResourceTypeW.cachedTiles = null;
			PlayerListUtils.allocateArrays(0, true);
		}
		RegionState.lastZ = LogicalViewport.clientZ;
	}

	/**
	 * variant is the number of columns per row and height the number of rows, so the result holds
	 * variant * height pixels. Any variant2 other than 7621 returns null after the operations have
	 * been prepared and the scale set.
	 */
	final int[] buildIntColours(int variant, boolean transposed, double scale, MeshSource meshSource, int variant2, OpcodeCache opcodeCache, int height) {
		intColoursCount++;
		ArchiveRegistry.spriteArchive = opcodeCache;
		ContainerType.configCache = meshSource;
		for (int i = 0; operations.length > i; i++)
			operations[i].prepare(height, 30229, variant);
		ColourScaleOperation.setScale(scale, (byte) 115);
		TextureColumns.setSize(-41, variant, height);
		if (variant2 != 7621)
			return null;
		int[] colours = new int[variant * height];
		int offset = 0;
		for (int row = 0; height > row; row++) {
			int[] green;
			int[] red;
			int[] blue;
			if (colourOperation.monochrome) {
				int[] mono = colourOperation.getMonochromeRow((byte) -65, row);
				blue = red = green = mono;
			} else {
				int[][] rgb = colourOperation.getColourRow(row, (byte) 48);
				green = rgb[1];
				red = rgb[0];
				blue = rgb[2];
			}
			int[] alpha;
			if (!alphaOperation.monochrome)
				alpha = alphaOperation.getColourRow(row, (byte) 38)[0];
			else
				alpha = alphaOperation.getMonochromeRow((byte) -76, row);
			if (transposed)
				offset = row;
			for (int column = variant - 1; column >= 0; column--) {
				// Shifting a 12-bit channel right by 4 gives roughly 0..255 before clamping; for
				// example, red 4096 becomes 256 and is clamped to 255. The lookup table set by
				// setScale then maps each level.
				int redLevel = red[column] >> 4;
				if (redLevel > 255)
					redLevel = 255;
				if (redLevel < 0)
					redLevel = 0;
				int greenLevel = green[column] >> 4;
				if (greenLevel > 255)
					greenLevel = 255;
				if (greenLevel < 0)
					greenLevel = 0;
				int blueLevel = blue[column] >> 4;
				if (blueLevel > 255)
					blueLevel = 255;
				int greenOut = ColourScaleOperation.lookupTable[greenLevel];
				int redOut = ColourScaleOperation.lookupTable[redLevel];
				if (blueLevel < 0)
					blueLevel = 0;
				int blueOut = ColourScaleOperation.lookupTable[blueLevel];
				int alphaLevel;
				// A pixel that maps to black is stored fully transparent, whatever its alpha
				// channel says.
				if (redOut == 0 && greenOut == 0 && blueOut == 0)
					alphaLevel = 0;
				else {
					alphaLevel = alpha[column] >> 4;
					if (alphaLevel > 255)
						alphaLevel = 255;
					if (alphaLevel < 0)
						alphaLevel = 0;
				}
				// Packs alpha, red, green and blue into bytes 3 down to 0 of the int.
				colours[offset++] = (redOut << 16) + ((alphaLevel << 24) + ((greenOut << 8) - -blueOut));
				if (transposed)
					offset += height - 1;
			}
		}
		for (int i = 0; operations.length > i; i++)
			operations[i].release(0);
		return colours;
	}

	/**
	 * Builds pixels with no alpha channel. transposed reverses the column order within each row,
	 * while columnMajor controls the memory layout.
	 */
	final int[] buildArgbColours(boolean transposed, int width, MeshSource meshSource, int variant, double scale, int height, OpcodeCache opcodeCache, boolean columnMajor) {
		ContainerType.configCache = meshSource;
		argbColoursCount++;
		ArchiveRegistry.spriteArchive = opcodeCache;
		for (int i = 0; i < operations.length; i++)
			operations[i].prepare(width, variant + 30229, height);
		ColourScaleOperation.setScale(scale, (byte) 116);
		TextureColumns.setSize(-122, height, width);
		int[] colours = new int[height * width];
		int end;
		int start;
		int step;
		if (transposed) {
			end = -1;
			start = -1 + height;
			step = -1;
		} else {
			end = height;
			step = 1;
			start = 0;
		}
		int offset = 0;
		for (int row = 0; width > row; row++) {
			int[] green;
			int[] red;
			int[] blue;
			if (colourOperation.monochrome) {
				int[] mono = colourOperation.getMonochromeRow((byte) 126, row);
				red = green = blue = mono;
			} else {
				int[][] rgb = colourOperation.getColourRow(row, (byte) 124);
				blue = rgb[2];
				red = rgb[0];
				green = rgb[1];
			}
			// Column-major: row r starts at index r with a stride of width (the row count), which fills height *
			// width exactly.
			if (columnMajor)
				offset = row;
			for (int column = start; column != end; column += step) {
				int redLevel = red[column] >> 4;
				if (redLevel > 255)
					redLevel = 255;
				if (redLevel < 0)
					redLevel = 0;
				int greenLevel = green[column] >> 4;
				if (greenLevel > 255)
					greenLevel = 255;
				if (greenLevel < 0)
					greenLevel = 0;
				int blueLevel = blue[column] >> 4;
				if (blueLevel > 255)
					blueLevel = 255;
				int redOut = ColourScaleOperation.lookupTable[redLevel];
				int greenOut = ColourScaleOperation.lookupTable[greenLevel];
				if (blueLevel < 0)
					blueLevel = 0;
				int argb = ColourScaleOperation.lookupTable[blueLevel] + ((redOut << 16) - -(greenOut << 8));
				// Only pure black stays 0 and so reads as fully transparent; every other colour
				// gets alpha 255.
				if (argb != 0)
					argb |= 0xff000000;
				colours[offset++] = argb;
				if (columnMajor)
					offset += -1 + width;
			}
		}
		// Releases the operations from index variant onward; with variant 0 this covers all of
		// them, matching how prepare was called.
		for (int i = variant; operations.length > i; i++)
			operations[i].release(variant);
		return colours;
	}

	/**
	 * Runs only when guard is below -10. If all four vertices lie within clipLeft..clipRight and
	 * minPlane..clipBottom, the shape is drawn without clipping. If any vertex falls outside, the
	 * clipping renderer is used instead.
	 */
	static final void drawClippedPolygon(byte guard, int x1, int y1, int y3, int colour, int x2, int x3, int x4, int y2, int y4) {
		if (guard < -10) {
			if (x1 >= OutgoingPacket.clipLeft && BoundsConstants.clipRight >= x1 && x2 >= OutgoingPacket.clipLeft
					&& BoundsConstants.clipRight >= x2 && x3 >= OutgoingPacket.clipLeft && BoundsConstants.clipRight >= x3
					&& OutgoingPacket.clipLeft <= x4 && BoundsConstants.clipRight >= x4 && SceneObjectFactory.minPlane <= y1
					&& y1 <= ClipNode.clipBottom && y2 >= SceneObjectFactory.minPlane
					&& y2 <= ClipNode.clipBottom && SceneObjectFactory.minPlane <= y3
					&& ClipNode.clipBottom >= y3 && y4 >= SceneObjectFactory.minPlane
					&& y4 <= ClipNode.clipBottom)
				CameraBlendState.drawUnclipped(y4, x4, x2, x1, (byte) 45, y3, y1, x3, y2, colour);
			else
				ClippedRenderer.drawClipped(x4, x2, y3, x1, y4, 110, y1, x3, y2, colour);
			polygonCount++;
		}
	}

	static int floatChannelsCount;
	static int sceneStateCount;
	static int conditionsCount;
	static int stateChangeCount;
	static int intColoursCount;
	static int argbColoursCount;
	static int polygonCount;

	/**
	 * Builds three default operations with opMode 1 and leaves the cache and source id lists
	 * empty, so conditionsMet has nothing to wait for.
	 */
	public GradientEffect() {
		sourceIds = new int[0];
		cacheIds = new int[0];
		scaleOperation = new DefaultTextureOperation(0);
		scaleOperation.opMode = 1;
		colourOperation = new DefaultTextureOperation();
		colourOperation.opMode = 1;
		alphaOperation = new DefaultTextureOperation();
		operations = new TextureOperation[] { colourOperation, alphaOperation,
				scaleOperation };
		alphaOperation.opMode = 1;
	}

	/**
	 * Reads a count byte, then each operation followed by one byte per input naming the operation
	 * that feeds it. Three final bytes choose the colour, alpha and scale operations. Inputs are
	 * linked in a second pass because an index may refer to an operation decoded later, and every
	 * index must be below count.
	 */
	GradientEffect(StreamBuffer buffer) {
		int count = buffer.readUnsignedByte();
		int cacheIdCount = 0;
		int sourceIdCount = 0;
		int[][] inputIndices = new int[count][];
		operations = new TextureOperation[count];
		for (int i = 0; i < count; i++) {
			TextureOperation operation = TextureOperation.decodeOperation(false, buffer);
			if (operation.getCacheId(-60) >= 0)
				cacheIdCount++;
			if (operation.getSourceId(7622) >= 0)
				sourceIdCount++;
			int length = operation.inputs.length;
			inputIndices[i] = new int[length];
			for (int input = 0; length > input; input++)
				inputIndices[i][input] = buffer.readUnsignedByte();
			operations[i] = operation;
		}
		cacheIds = new int[cacheIdCount];
		int cacheIdIndex = 0;
		sourceIds = new int[sourceIdCount];
		int sourceIdIndex = 0;
		for (int i = 0; i < count; i++) {
			TextureOperation operation = operations[i];
			int length = operation.inputs.length;
			for (int input = 0; input < length; input++)
				operation.inputs[input] = operations[inputIndices[i][input]];
			// Only positive ids are collected here; these arrays are what conditionsMet checks.
			int cacheId = operation.getCacheId(104);
			int sourceId = operation.getSourceId(7622);
			if (cacheId > 0)
				cacheIds[cacheIdIndex++] = cacheId;
			if (sourceId > 0)
				sourceIds[sourceIdIndex++] = sourceId;
			inputIndices[i] = null;
		}
		colourOperation = operations[buffer.readUnsignedByte()];
		alphaOperation = operations[buffer.readUnsignedByte()];
		scaleOperation = operations[buffer.readUnsignedByte()];
		Object empty = null;
	}
}
