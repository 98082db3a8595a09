/**
 * Looks up scene entities on a tile by type, and builds a Renderable for a source by matching its
 * type object. It also clamps and forwards column fills for planes in range, finds a name's index
 * in NameList.names, and packs hue, saturation and lightness into one int. A factory instance
 * shares its packer with most of the renderables it builds, and creates one NewsLoader lazily for
 * key-table sources.
 */
final class SceneObjectFactory {

	/**
	 * Returns the first entity on plane i whose class is type or a subclass and whose minX and
	 * minY equal x and z, so an entity that spans several tiles is found only from its origin
	 * tile. Returns null for an empty tile or when nothing matches.
	 */
	static final SceneEntity findSceneObject(int i, int x, int z,
			Class type) {
		SceneTile tiles = SceneTileGrid.tiles[i][x][z];
		if (tiles == null)
			return null;
		for (ViewState vsi = tiles.viewStates; vsi != null; vsi = vsi.next) {
			SceneEntity entity = vsi.entity;
			if (type.isAssignableFrom(entity.getClass())
					&& entity.minX == x
					&& entity.minY == z)
				return entity;
		}
		return null;
	}

	private NewsLoader buf;
	static int factoryCallCount;
	static IncomingPacket incomingPacket = new IncomingPacket(12, 6);

	static int minPlane = 0;

	private OpcodeCache packer;

	static int packCallCount;

	static int queueCallCount;
	static int lookupCallCount;
	static int bufferAccessCount;

	static int tileCount;

	/**
	 * Created once and then reused. createRenderable passes i + 407384121, which is 0 for the i it
	 * expects, so packer is kept.
	 */
	private NewsLoader getLazyBuffer(int i) {
		if (buf == null)
			buf = new NewsLoader();
		bufferAccessCount++;
		if (i != 0)
			packer = null;
		return buf;
	}

	static final void queueRegionUpdate(int tileX, int i, int y, boolean bl,
			int z) {
		// Only planes from minPlane to PlaneBounds.tilemapId are filled, and both coordinates are
		// clamped to the clip bounds first.
		if (minPlane <= z && z <= PlaneBounds.tilemapId) {
			int clampedY = ByteDataNode.clampValue(y, OutgoingPacket.clipLeft,
					BoundsConstants.clipRight, 16);
			MiscUtils2.fillColumn(ByteDataNode.clampValue(i, OutgoingPacket.clipLeft,
							BoundsConstants.clipRight, 16), clampedY, tileX, (byte) 121, z);
		}
		if (bl)
			queueRegionUpdate(67, 123, 75, true, 104);
		queueCallCount++;
	}

	public static void dispose(boolean bl) {
		incomingPacket = null;
		if (bl)
			indexOfNameIgnoreCase(null, -18);
		pixelFormat = null;
	}

	/**
	 * A case-insensitive linear scan. A null name matches nothing, since equalsIgnoreCase(null) is
	 * false. A miss returns -1 only when i is 2, and 19 otherwise.
	 */
	static final int indexOfNameIgnoreCase(String string, int i) {
		lookupCallCount++;
		for (int index = 0; index < NameList.names.length; index++) {
			if (NameList.names[index].equalsIgnoreCase(string))
				return index;
		}
		if (i != 2)
			return 19;
		return -1;
	}
	static PixelFormat pixelFormat = PixelFormat.ALPHA;

	/**
	 * Types are compared by identity. The first seven are checked for any i, while the text
	 * overlay and bit-math types are checked only when i is -407384121. Unknown types give null.
	 */
	final Renderable createRenderable(RenderSource source, int i) {
		factoryCallCount++;
		if (source == null)
			return null;
		MenuActionUtils list = source.getType((byte) -110);
		if (list == LightRenderTypes.faceType)
			return new FaceBuffer((ConfigIndex12) source);
		if (list == LightRenderTypes.keyTableType)
			return new KeyTableRenderer(getLazyBuffer(i + 407384121),
					(DefinitionTable) source);
		if (list == LightRenderTypes.lightLevelType)
			return new WidgetPanel(packer, (LightLevel) source);
		if (LightRenderTypes.extendedLightLevelType == list)
			return new ExtendedWidgetPanel(packer, (ExtendedLightLevel) source);
		if (list == LightRenderTypes.shiftSourceType)
			return new ShiftRenderer((ShiftUtils) source);
		if (LightRenderTypes.packedSourceType == list)
			return new PackedRenderer(packer, (PackedSource) source);
		if (list == LightRenderTypes.layeredSourceType)
			return new LayeredRenderer(packer, (LayeredSource) source);
		if (i != -407384121)
			return null;
		if (LightRenderTypes.textOverlayType == list)
			return new TextOverlay((TextWidget) source);
		if (LightRenderTypes.bitMathType == list)
			return new BitMath(packer, (ResourceTypeE) source);
		return null;
	}

	/**
	 * Lighter colours get their saturation scaled down more: above 243 by 16, 218 to 243 by 8, 193
	 * to 217 by 4, and 180 to 192 by 2.
	 */
	static final int packHsl(int h, byte b, int s, int l) {
		if (l > 243)
			s >>= 4;
		else if (l <= 217) {
			if (l > 192)
				s >>= 2;
			else if (l > 179)
				s >>= 1;
		} else
			s >>= 3;
		if (b != 38)
			return 49;
		packCallCount++;
		// Hue goes in from bit 10, saturation shifted right by 5 from bit 7, and lightness halved
		// in the low bits. Example: h 200, s 128 and l 100 give (50 << 10) + (4 << 7) + 50 =
		// 51762.
		return ((h & 0xff) >> 2 << 10) + (s >> 5 << 7) + (l >> 1);
	}

	SceneObjectFactory(OpcodeCache packer) {
		this.packer = packer;
	}
}
