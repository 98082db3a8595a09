/**
 * Linked node holding an origin point. Its static helpers lay out an interface's child components
 * and refresh the minimap. updateScrollableChildren resizes and repositions every definition whose
 * parentId matches, clamps its scroll offsets to the content, and passes type 0 children on to
 * BufferPool.updateComponent. updateMinimap rebuilds only when the local player's plane differs
 * from the plane last built and the tile grid exists.
 */
final class OriginNode extends LinkedNode {
	static int minimapUpdateCount;
	static int interfaceUpdateCount;
	static ScriptOwner emptyOwner;
	int originX;
	int originY;
	static int cachedLevel;
	static OpcodeCache opcodeCache;
	static CacheHolder2 cache;
	static float fraction;

	static final void updateScrollableChildren(int parentId, int height, InterfaceDefinition[] definitions, boolean flag, byte mode, int width) {
		interfaceUpdateCount++;
		// Only mode values below -107 do any layout.
		if (mode < -107) {
			for (int index = 0; index < definitions.length; index++) {
				InterfaceDefinition definition = definitions[index];
				if (definition != null && parentId == definition.parentId) {
					InterfaceSizer.resize(definition, width, height, flag, (byte) 113);
					InterfacePositioner.reposition(width, height, definition, (byte) -122);
					// The upper clamp runs before the lower one, so content narrower than the view
					// ends at 0. For example, scrollWidth 100, width 150 and scrollX 30 first
					// become -50, then 0.
					if (-definition.width + definition.scrollWidth < definition.scrollX)
						definition.scrollX = -definition.width + definition.scrollWidth;
					if (definition.scrollX < 0)
						definition.scrollX = 0;
					if (definition.scrollY > definition.scrollHeight - definition.height)
						definition.scrollY = -definition.height + definition.scrollHeight;
					if (definition.scrollY < 0)
						definition.scrollY = 0;
					if (definition.type == 0)
						BufferPool.updateComponent(89, flag, definition);
				}
			}
		}
	}

	public static void releaseStatics(int i) {
		cache = null;
		opcodeCache = null;
		if (i != -1)
			releaseStatics(-1);
		emptyOwner = null;
	}

	OriginNode(int originX, int originY) {
		this.originX = originX;
		this.originY = originY;
	}

	static final void updateMinimap(int repeat, DisplayTarget target) {
		minimapUpdateCount++;
		MinimapRefreshController.applyPendingRebuild("minimap update");
		if (MinimapState.lastPlane != GameWorld.myPlayer.z && SceneTileGrid.tiles != null) {
			// lastPlane is recorded only when the build succeeds, so a failed build is retried on
			// the next call.
			if (MinimapBuilder.build(GameWorld.myPlayer.z, target, (byte) 21))
				MinimapState.lastPlane = GameWorld.myPlayer.z;
			if (repeat != 0)
				updateMinimap(0, null);
		}
	}
	
	static {
		emptyOwner = new ScriptOwner("", 12);
	}
}
