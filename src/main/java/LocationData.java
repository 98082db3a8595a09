import java.awt.Component;
import java.lang.reflect.Constructor;

final class LocationData {
	static int setCount;
	short shortOne;
	byte byteOne;
	int id;
	static int copyCount;
	short shortTwo;
	boolean flag;
	static IncomingPacket incomingOpcode = new IncomingPacket(65, 6);
	static int createCount;
	byte byteTwo;
	short shortThree;
	static int resetCount;
	static int renderCount;
	static short[][] shortGrid;
	static int pendingCount;
	static Class componentClass;

	static final void queueLocation(int kind, int x1, int z1, int x2, int z2, int mode, int extra) {
		LocationRecord entry = new LocationRecord();

		// Tile coordinates are the world coordinates shifted down by tileShift. With a shift of 7,
		// x1 = 640 gives tile 5.
		entry.tileX1 = x1 >> DiskStore.tileShift;
		entry.tileZ1 = z1 >> DiskStore.tileShift;
		entry.tileX2 = x2 >> DiskStore.tileShift;
		entry.tileZ2 = z2 >> DiskStore.tileShift;

		entry.kind = kind;
		entry.x1 = x1;
		entry.z1 = z1;
		entry.x2 = x2;
		entry.z2 = z2;
		entry.mode = mode;
		entry.extra = extra;
		LocationQueue.pending[ObjectDefinitionLoader2.nextSlot++] = entry;
	}

	final LocationData copyWithOffset(int extraB, boolean withIcon, int extraC, int newId, int extraA) {
		copyCount++;

		if (withIcon) {
			this.drawDefinitionIcon(null, true, -20, 77);
		}

		// The copy takes the new id and keeps this entry's short fields, byte fields and flag.
		return new LocationData(newId, extraA, extraB, extraC, this.shortOne, this.shortTwo, this.shortThree,
				this.byteOne, this.byteTwo, this.flag);
	}

	static final void drawDefinitionIcon(InterfaceDefinition definition, boolean z, int x, int y) {
		renderCount++;

		// Draws only when z is false and the definition yields a sprite.
		CacheBase icon = definition.getSprite(ToolkitState.target, 8);
		if (!z && icon != null) {
			ToolkitState.target.copyRect(x, y, x - -definition.width, definition.height + y);

			if (RenderSettings.toolkitType < 3) {
				// The sprite is centred on the definition's rectangle. The rotation is (-yaw &
				// 0x3fff) << 2, which ranges from 0 to 65532.
				SpriteDrawing.rotatedDrawer.drawRotated(x + definition.width / 2.0F, definition.height / 2.0F + y,
						4096, (0x3fff & (int) -CameraState.yaw) << 2, icon, x, y);
			} else {
				ToolkitState.target.drawSprite(-16777216, icon, x, y);
			}
		}
	}

	static final void flushPending(int slot, boolean z) {
		resetCount++;

		if (!z) {
			EntryCache.getCachedEntry(1248116640, slot, 3).flush(10);
		}
	}

	static final void setRenderFlag(int value, boolean z) {
		LocRemover.renderFlag = value;
		setCount++;
		ObjectTable.cache.prune(z);
	}

	/**
	 * Any failure while loading or calling the constructor falls back to a BasicActionHandler. A b
	 * other than -10 returns null.
	 */
	static final ActionHandler createNamedView(boolean z, Component component, byte b) {
		createCount++;

		try {
			final Constructor ctor = Class.forName("Class144_Sub1")
					.getDeclaredConstructor(new Class[] { 
							componentClass != null ? componentClass : (componentClass = classForName("java.awt.Component")),
							Boolean.TYPE });
			if (b != -10) {
				return null;
			}

			return (ActionHandler) ctor.newInstance(new Object[] { component, new Boolean(z) });
		} catch (Throwable t) {
			return new BasicActionHandler(component, z);
		}
	}

	LocationData(int id, int extraA, int extraB, int extraC, int shortOne, int shortTwo, int shortThree, int byteOne,
			int byteTwo, boolean flag) {
		this.byteTwo = (byte) byteTwo;
		this.shortTwo = (short) shortTwo;
		this.shortOne = (short) shortOne;
		this.id = id;
		this.byteOne = (byte) byteOne;
		this.flag = flag;
		this.shortThree = (short) shortThree;
	}

	public static void releaseStatics(byte b) {
		incomingOpcode = null;
		int unusedResult = -58 % ((b - 32) / 58);
		shortGrid = (short[][]) null;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
