/**
 * The npc list's statics; an instance (built at loading stage TYPE_20) is the texture source the
 * toolkits ask for materials and their pixels.
 */
final class NpcList implements MeshSource {
	// Npc indexes of the current npc update, npcsInScreenCount of them.
	static int[] npcIndexes = new int[32768];
	/**
	 * Valid entries of npcIndexes are [0, npcsInScreenCount); the rest are stale.
	 */
	static int npcsInScreenCount;
	static int pendingUpdates;
	static Npc[] npcs = new Npc[32768];
	static int[] npcFlags;
	// Scratch for one GL name.
	static int[] tempIds = new int[1];
	// Level whose region chunks are being decoded (ActorBase).
	static int decodingLevel = -1;

	/**
	 * Moves decodingLevel to the next level, so the first call turns -1 into 0.
	 */
	static final void prepareLevel(int check) {
		decodingLevel++;
	}

	/*
	 * As the texture source (ChatState.init hands it to the toolkits as ContainerType.configCache):
	 * the materials are the files of group 0 of materialArchive (file id = material id, layout in
	 * readMaterial), a material's texture is entry id of textureArchive (a GradientEffect operation
	 * graph, decoded once and kept in definitions), and the sprites its operations draw come from
	 * spriteArchive.
	 */
	private final OpcodeCache textureArchive;
	private final OpcodeCache spriteArchive;
	private final TerrainTile[] materials;
	private final KeyedCache definitions = new KeyedCache(64);

	NpcList(OpcodeCache materialArchive, OpcodeCache textureArchive, OpcodeCache spriteArchive) {
		this.textureArchive = textureArchive;
		this.spriteArchive = spriteArchive;
		int[] ids = materialArchive.getEntryIds((byte) 0, 0);
		// File ids come from running sums of unsigned deltas, so the last is the largest. Ids 0,
		// 2, 5 give length 6, and slots 1, 3 and 4 stay null. An empty group gives length 0.
		materials = new TerrainTile[ids.length == 0 ? 0 : ids[ids.length - 1] + 1];
		for (int id : ids)
			materials[id] = readMaterial(id, new StreamBuffer(materialArchive.getFile(0, id)));
	}

	/**
	 * Plain layout: flags (short; bits 0 colourOnly, 1 noTexture, 2 transparent, 3 translucent,
	 * 4 fixedSize, 5 unscaled, 6 filtered, 7 useFloatPixels, 8 usePackedPixels, 9 repeatX,
	 * 10 repeatY), average colour (HSL short), scroll speeds x and y (signed bytes), effect type,
	 * brightness, tint mode, tint alpha and mipmap levels (bytes).
	 */
	private static TerrainTile readMaterial(int id, StreamBuffer buffer) {
		TerrainTile material = new TerrainTile();
		material.id = id;
		// Eleven bytes in all. For example, flags 0x0601 sets colourOnly, repeatX and repeatY.
		int flags = buffer.readUnsignedShort();
		material.colourOnly = (flags & 0x1) != 0;
		material.noTexture = (flags & 0x2) != 0;
		material.transparent = (flags & 0x4) != 0;
		material.translucent = (flags & 0x8) != 0;
		material.fixedSize = (flags & 0x10) != 0;
		material.unscaled = (flags & 0x20) != 0;
		material.filtered = (flags & 0x40) != 0;
		material.useFloatPixels = (flags & 0x80) != 0;
		material.usePackedPixels = (flags & 0x100) != 0;
		material.repeatX = (flags & 0x200) != 0;
		material.repeatY = (flags & 0x400) != 0;
		material.averageColour = buffer.readUnsignedShort();
		// Signed, so 0xFF reads as -1.
		material.scaleX = buffer.readByte(false);
		material.scaleY = buffer.readByte(false);
		material.effectType = buffer.readUnsignedByte();
		material.brightness = buffer.readUnsignedByte();
		material.tintMode = buffer.readUnsignedByte();
		material.tintAlpha = buffer.readUnsignedByte();
		material.mipmapped = buffer.readUnsignedByte();
		return material;
	}

	/** The texture definition of id, decoded on first use; null while its entry is not on hand. */
	private GradientEffect definition(int id) {
		GradientEffect definition = (GradientEffect) definitions.get(id, 0);
		if (definition == null) {
			// A flat archive, so id picks a file of its single group or a group's only file.
			byte[] data = textureArchive.readEntry((byte) 33, id);
			// Nothing is cached on a miss, so later calls try the archive again.
			if (data == null)
				return null;
			definition = new GradientEffect(new StreamBuffer(data));
			definitions.put(id, true, definition);
		}
		return definition;
	}

	public TerrainTile getTile(int guard, int id) {
		// Ids with no material file give null.
		return materials[id];
	}

	/** True once the texture of id and every sprite and texture its operations read are on hand. */
	public boolean isInBounds(int id, int guard) {
		GradientEffect definition = definition(id);
		return definition != null && definition.conditionsMet((byte) 59, spriteArchive, this);
	}

	/** ARGB pixels, black transparent (GradientEffect.buildArgbColours). */
	public int[] createVertexData(boolean reversed, float brightness, int guard, int rows, int columns, int id) {
		// definition(id) is null until isInBounds(id) holds, so callers check that first.
		return definition(id).buildArgbColours(reversed, rows, this, 0, brightness, columns, spriteArchive, false);
	}

	/** ARGB pixels with the alpha operation's alpha (GradientEffect.buildIntColours). */
	public int[] createIndexBuffer(boolean guard, int columns, float brightness, int rows, int id, boolean transposed) {
		return definition(id).buildIntColours(columns, transposed, brightness, this, 7621, spriteArchive, rows);
	}

	/** Red, green, blue and alpha floats per pixel (GradientEffect.buildFloatChannels). */
	public float[] createFloatData(int id, int guard, int rows, int columns, boolean transposed, float brightness) {
		return definition(id).buildFloatChannels(this, rows, spriteArchive, transposed, -21217, columns);
	}
}
