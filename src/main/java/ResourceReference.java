/**
 * Ties a key to a store and releases that key when the garbage collector finalizes the object.
 * Static methods gather map data chunks into a shared buffer and decode it once the last chunk
 * arrives, draw hint arrows, map a flag bit to a byte state, and rebuild render resources when the
 * renderer switches.
 */
final class ResourceReference {
	long key;
	private ResourceStore store;

	ResourceReference(ResourceStore resourceStore, long key, ViewportEntry[] entries) {
		store = resourceStore;
		this.key = key;
	}

	/**
	 * Runs at a time chosen by the garbage collector, so the release is not tied to any call in
	 * this code.
	 */
	@Override
	protected final void finalize() throws Throwable {
		finalizeCalls++;
		store.release(key, -31441);
		super.finalize();
	}

	public static void clearShared(int i) {
		if (i != 20000)
			drawHintIcons(-107, -48, 52, 70, 37, 100, 65);
		cache = null;
	}

	/**
	 * Returns 0 when expectedType is not 9, otherwise 2 if the bit is set and 1 if not; flags 6
	 * with bit 4 gives 2.
	 */
	static final byte getFlagState(int flags, int expectedType, int bit) {
		getFlagCalls++;
		if (expectedType != 9)
			return (byte) 0;
		if ((flags & bit) != 0)
			return (byte) 2;
		return (byte) 1;
	}

	/**
	 * Chunks with pass below 2 are ignored. The buffer is created on the first kept chunk and
	 * nulled after the final decode, so the next load starts empty.
	 */
	static final void appendMapData(byte[] data, boolean finished, int pass) {
		bufferCalls++;
		if (BufferHolder.buffer == null)
			BufferHolder.buffer = new StreamBuffer(20000);
		if (pass >= 2) {
			BufferHolder.buffer.write(data, 0, data.length);
			if (finished) {
				InterfaceDataLoader.decodeInterfaceData(true, BufferHolder.buffer.buffer);
				ViewportEntries.entries = new MapEntry[ResourceCounts.count];
				// Entries are packed from index 0 and ids that load as null are skipped, so any
				// unused slots at the end stay null.
				int count = 0;
				for (int id = MapBaseX.minBase; ClientException.maxEntryId >= id; id++) {
					MapEntry sub = MapEntryLoader.load(id, (byte) 97);
					if (sub != null)
						ViewportEntries.entries[count++] = sub;
				}
				LoadState.loading = false;
				ConfigKeyTableJ.lastLoadTime = SceneGridReset.getSyncedTime(0);
				BufferHolder.buffer = null;
			}
		}
	}

	/**
	 * Draws only icons from startIndex on whose targetType is 2, passing half the view size and
	 * twice the floor distance.
	 */
	static final void drawHintIcons(int drawY, int viewHeight, int drawX, int startIndex, int viewX, int viewWidth,
			int viewY) {
		loadCount++;
		HintIcon[] hintIcons = HintIconStore.loadedIcons;
		for (int index = startIndex; hintIcons.length > index; index++) {
			HintIcon hintIcon = hintIcons[index];
			if (hintIcon != null && hintIcon.targetType == 2) {
				HintRenderer.drawHint((byte) 30, hintIcon.distanceFromFloor * 2,
						hintIcon.iconPosY, hintIcon.iconPosX, viewX, viewWidth >> 1,
						hintIcon.iconHeight, viewY, viewHeight >> 1);
				// ~x < 0 holds when x >= 0. The arrow shows for 10 of every 20 counter ticks, at
				// drawX + offsets[0] - 12 and drawY + offsets[1] - 28.
				if (~HintOffsets.offsets[0] < 0
						&& 10 > GameClock.defaultCounter % 20)
					HintArrowSprites.sprites[hintIcon.arrowType]
							.draw(-12 + (drawX - -HintOffsets.offsets[0]),
									drawY - 28 + HintOffsets.offsets[1]);
			}
		}
	}

	static final void switchRenderer(int i, byte b) {
		rendererSwitchCalls++;
		if (b < 19) drawHintIcons(122, -109, 49, 45, -48, 87, -108);
		ResourceStore.clearAll(28970);
		StateReset.reset((byte) 117);
		ViewportReset.apply(-12087, i, true);
		SceneReset.reset(0);
		GlBufferObject.loadEntries(false, ComponentDrawer.renderContext);
		GpuSprite.loadSpriteSets(ComponentDrawer.renderContext, (byte) 80);
		CacheBaseSub1.loadDefaultSprites(ComponentDrawer.renderContext, IndexHost.idx8, (byte) 81);
		CacheFlusher.flush((byte) 89);
		SpriteLoader.loadSprites(2048, SpriteCache.sprites);
		MinimapRefreshController.requestRebuild("renderer switch " + i);
		ClientReset.reset((byte) 83);
		StateClear.clear(123);
		// After the rebuild, state 3 moves to 4, 7 to 8 and 10 to 11. States 1 and 2 only refresh
		// the render context, and other states are left as they are.
		if (ClientState.gameState == 3)
			Npc.setGameState(-22149, 4);
		else if (ClientState.gameState != 7) {
			if (ClientState.gameState != 10) {
				if (ClientState.gameState == 1 || ClientState.gameState == 2)
					ComponentDrawer.renderContext.refresh(112);
			} else
				Npc.setGameState(-22149, 11);
		} else
			Npc.setGameState(-22149, 8);
	}

	static ResourceCache cache = new ResourceCache(null, 0, null); // has no archive; only released (line 22)

	static int rendererSwitchCalls;
	static int bufferCalls;
	static int finalizeCalls;
	static int loadCount;
	static int getFlagCalls;
	static int iconDrawCalls;
}
