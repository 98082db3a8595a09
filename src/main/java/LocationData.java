/*
 * Keeps a location definition record of an id, short colour fields, byte draw fields and a face
 * flag, and copies it under a new id. Static helpers append occluder entries to
 * LocationStore.records, draw a definition's sprite rotated by the camera yaw, and queue cached
 * entries. Another helper builds a mouse handler by reflection.
 */
import java.awt.Component;
import java.lang.reflect.Constructor;

final class LocationData {
	static int setCount;
	short colour;
	byte drawType;
	int id;
	static int copyCount;
	short shortTwo;
	boolean hidesFace;
	static IncomingPacket incomingOpcode = new IncomingPacket(65, 6);
	static int createCount;
	byte drawFlags;
	short shortThree;
	static int resetCount;
	static int renderCount;
	static short[][] shortGrid;
	static int cameraY;
	static Class componentClass;

	/**
	 * Tile coordinates come from shifting world coordinates, e.g. x1 1536 with tileShift 9 gives
	 * tile 3. The entry fills the next slot of the shared records array and advances nextSlot.
	 */
	static final void queueLocation(int kind, int x1, int z1, int x2, int z2, int mode, int extra) {
		Occluder entry = new Occluder();

		entry.tileX1 = x1 >> SceneScale.tileShift;
		entry.tileZ1 = z1 >> SceneScale.tileShift;
		entry.tileX2 = x2 >> SceneScale.tileShift;
		entry.tileZ2 = z2 >> SceneScale.tileShift;

		entry.type = kind;
		entry.x1 = x1;
		entry.z1 = z1;
		entry.x2 = x2;
		entry.z2 = z2;
		entry.y1 = mode;
		entry.y2 = extra;
		LocationStore.records[ObjectDefinitionLoader2.nextSlot++] = entry;
	}

	final LocationData copyWithOffset(int extraB, boolean withIcon, int extraC, int newId, int extraA) {
		copyCount++;

		if (withIcon) {
			// Passing z as true makes drawDefinitionIcon only count the call.
			this.drawDefinitionIcon(null, true, -20, 77);
		}

		// The copy takes the new id and keeps this entry's short fields, byte fields and hidesFace.
		return new LocationData(newId, extraA, extraB, extraC, this.colour, this.shortTwo, this.shortThree,
				this.drawType, this.drawFlags, this.hidesFace);
	}

	/**
	 * Draws nothing when z is true or the sprite fails to load. Otherwise it clips to the
	 * definition's rectangle first.
	 */
	static final void drawDefinitionIcon(InterfaceDefinition definition, boolean z, int x, int y) {
		renderCount++;

		CacheBase icon = z ? null : definition.loadSprite(ComponentDrawer.renderContext, 8);
		if (!z && icon != null) {
			ComponentDrawer.renderContext.ca(x, y, x - -definition.width, definition.height + y);

			if (RenderSettings.toolkitType < 3) {
				SpriteDrawing.rotatedDrawer.drawRotated(x + definition.width / 2.0F, definition.height / 2.0F + y,
						4096, (0x3fff & (int) -CameraYaw.yaw) << 2, icon, x, y);
			} else {
				ComponentDrawer.renderContext.L(-16777216, icon, x, y);
			}
		}
	}

	static final void flushPending(int slot, boolean z) {
		resetCount++;

		// Only a false z queues the cached entry.
		if (!z) {
			CubeTexture.getCachedEntry(1248116640, slot, 3).queue(10);
		}
	}

	static final void setRenderFlag(int value, boolean z) {
		LocRemover.renderFlag = value;
		setCount++;
		ObjectTable.cache.flushSoft(z);
	}

	/**
	 * Any failure while loading or calling the constructor falls back to a BasicMouseHandler (no wheel). A b
	 * other than -10 returns null.
	 */
	static final ActionHandler createNamedView(boolean z, Component component, byte b) {
		createCount++;

		try {
			final Constructor ctor = Class.forName("WheelMouseHandler")
					.getDeclaredConstructor(new Class[] { 
							componentClass != null ? componentClass : (componentClass = classForName("java.awt.Component")),
							Boolean.TYPE });
			// The lookup runs before this test, so a failed lookup returns a BasicMouseHandler
			// even when b is not -10.
			if (b != -10) {
				return null;
			}

			return (ActionHandler) ctor.newInstance(new Object[] { component, new Boolean(z) });
		} catch (Throwable t) {
			return new BasicMouseHandler(component, z);
		}
	}

	/**
	 * Values are narrowed by casting, so out-of-range inputs wrap, e.g. colour 70000 is stored as
	 * 4464.
	 */
	LocationData(int id, int extraA, int extraB, int extraC, int colour, int shortTwo, int shortThree, int drawType,
			int drawFlags, boolean hidesFace) {
		this.drawFlags = (byte) drawFlags;
		this.shortTwo = (short) shortTwo;
		this.colour = (short) colour;
		this.id = id;
		this.drawType = (byte) drawType;
		this.hidesFace = hidesFace;
		this.shortThree = (short) shortThree;
	}

	public static void releaseStatics(byte b) {
		incomingOpcode = null;
		int unusedResult = -58 % ((b - 32) / 58);
		shortGrid = null;
	}

	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
