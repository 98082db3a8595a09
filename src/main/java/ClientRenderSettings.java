/*
 * Holds a public key exponent and modulus as BigInteger statics, a fixed protocol version of 14,
 * and helpers that test bit 0x800 of a flag word or whether a position passes collision checks.
 * resetGameState clears world-map state spread over many holder classes. It first records the
 * current area id, then drops loaded areas, cached nodes and loader nodes. Last, it resets the map
 * renderer, view and overlay with fixed arguments and refreshes the display state.
 */
import java.math.BigInteger;

final class ClientRenderSettings {
	byte[] bytesA;
	int fieldD;
	int fieldB;
	int fieldG;
	static int lastSelected = -1;
	static BigInteger exponent;
	/** Public half of the key that signs the server's checksum table (with exponent). */
	static BigInteger modulus;
	/** Sprite group id in index 8. */
	static int spriteFileId;
	int fieldA;
	int fieldE;
	byte[] bytesB;
	static int spareCounter;
	static int getVersionCount;
	static int flagCheckCount;
	static int locationCheckCount;
	static IncomingPacket incomingOpcode;
	int fieldC;
	static int zeroValue;
	int fieldF;
	static int setFlagCount;
	static int resetCount;
	static OutgoingPacket outgoingOpcode;
	static int bitCheckCount;
	static int unusedCounter;
	static LinkedNode cacheNode;

	static {
		exponent = new BigInteger("10001", 16);
		modulus = new BigInteger("bc89f911910cd0bb8e22cb31ebe3619b82fd66ce8e893eb3cdfe093edf8c3953935c0012a59ef9336043c9903b07a8ba8bb7aff97e604b070a23d3de9988e4898fc8d82ba14870f6060251c5d8d9e55334493559b3df8760375bc9ebda3d5f5fadf4daa2e03d101d360c6ddbcc64cdd74d0c87fc0add14d4b251cc3c64c050fd", 16);
		zeroValue = 0;
		incomingOpcode = new IncomingPacket(83, 8);
		outgoingOpcode = new OutgoingPacket(4, 1);
	}
	
	static final void resetGameState(int mask, boolean restoreArea) {
		resetCount++;
		// Stores the area being left only when restoreArea is true and an area is active;
		// otherwise it stores -1.
		if (restoreArea && WorldMapManager.activeArea != null)
			MapReturnState.previousAreaId = WorldMapManager.activeArea.areaId;
		else
			MapReturnState.previousAreaId = -1;
		// Everything from here on discards state, so the area id above must be read before
		// activeArea is cleared.
		WorldMapCacheHolder.cachedAreas = null;
		WorldMapState.loadStage = 0;
		ChatState3.currentState = null;
		WorldMapManager.activeArea = null;
		WorldMapManager.resetCaches();
		// XOR with 0xffffffbf flips every bit except bit 6. For the mask 28 passed by
		// isBit11SetChecked, the argument is 0xffffffa3.
		WorldMapManager.areaList.clear(mask ^ 0xffffffbf);
		IconLoader.iconNode = null;
		FontLoader.fontNode = null;
		LabelLoader.labelNode = null;
		MapFlagState.selectedIndex = -1;
		cacheNode = null;
		CommandQueue.sentinel = -1;
		OverlayLoader.overlayNode = null;
		SpriteRenderer.activeGroup = null;
		WorldMapManager.areaIndex = null;
		HashTable.sharedNode = null;
		SinCosTables.tableNode = null;
		InterfaceRedrawFlagsAlt.redrawNode = null;
		// The renderer, view and overlay may each be absent, so each is reset only when present.
		if (WorldMapManager.mapRenderer != null) {
			WorldMapManager.mapRenderer.dispose(mask ^ 0x4d3a);
			WorldMapManager.mapRenderer.configure(128, (byte) -127, 64);
		}
		if (WorldMapManager.mapView != null)
			WorldMapManager.mapView.restore(64, 34, 64);
		if (WorldMapManager.mapOverlay != null)
			WorldMapManager.mapOverlay.rescale((byte) 120, 64);
		ListCursor.displayState.refresh(mask, (byte) -92);
	}

	static final boolean isBit11Set(int flags, byte threshold,
			int unused) {
		bitCheckCount++;
		if (threshold >= -58)
			setFlagCount = -68;
		// Returns true exactly when bit 11 (0x800) is set: flags 0x801 give true, and 0x7ff gives
		// false.
		if ((0x800 & flags) == 0)
			return false;
		return true;
	}

	static final int getProtocolVersion() {
		getVersionCount++;
		return 14;
	}

	public static void clearStatics(int guard) {
		incomingOpcode = null;
		outgoingOpcode = null;
		exponent = null;
		if (guard != 2048)
			exponent = null;
		cacheNode = null;
	}

	static final boolean canReach(int x, int y, int flag) {
		locationCheckCount++;
		// Only flag value 64 can succeed. The position then passes if either check accepts it, and
		// checkCombinedFlags takes y before x.
		if (flag != 64)
			return false;
		if (!RenderTarget.isPassable(x, y, (byte) 84) && !InactivePipeline.checkCombinedFlags(-1, y, x))
			return false;
		return true;
	}

	/**
	 * Same bit test as isBit11Set, but any sentinelCheck other than -1 first runs
	 * resetGameState(28, false).
	 */
	static final boolean isBit11SetChecked(int flags, int sentinelCheck, int unused) {
		flagCheckCount++;
		if (sentinelCheck != -1)
			resetGameState(28, false);
		if ((0x800 & flags) == 0)
			return false;
		return true;
	}

	public ClientRenderSettings() {
	}

}
