/**
 * Pipeline stage that adds a camera-reflection blend on texture unit 1 when the display has a
 * texture in binding slot 2. enable sets up that unit, records the result in pairsActive, and then
 * returns to unit 0, and disable uses pairsActive to decide whether unit 1 must be restored.
 * Static helpers fill a scene plane with empty tiles and combine two tile-pair checks, and most
 * methods count their calls in static counters.
 */
final class EnvironmentPipeline extends RenderPipeline {
	/**
	 * True only between an enable that set up unit 1 and the disable that undoes it, so disable
	 * resets unit 1 only when it was changed.
	 */
	private boolean pairsActive = false;
	static int configureCount;
	static int bindLayerCount;
	static int enableCount;
	static int disableCount;
	static int checkPairCount;
	static int bindTextureCount;
	static int isActiveCount;
	static String[] stringCache = new String[200];

	@Override
	final void bindLayer(int code, int layer, int slot) {
		bindLayerCount++;
		if (code != -16595) {
			initTiles(94);
		}
	}

	public static void clearStringCache(int i) {
		int guard = 28 / ((i - 53) / 47);
		stringCache = null;
	}

	@Override
	final void bindTexture(int index, int mode, TextureHandle binding) {
		if (mode == 8) {
			display.bindResource(binding, -2);
			bindTextureCount++;
			display.setLayerState(index, mode ^ 0x9);
		}
	}

	/**
	 * Creates a tile only for cells that are still null, so existing tiles on the plane are kept
	 * and calling it again is harmless; the plane is also stored in AnchoredTarget.lastValue.
	 */
	static final void initTiles(int plane) {
		AnchoredTarget.lastValue = plane;
		for (int x = 0; x < SceneBounds.sizeX; x++) {
			for (int y = 0; y < SceneBounds.sizeY; y++) {
				if (SceneTileGrid.tiles[plane][x][y] == null) {
					SceneTileGrid.tiles[plane][x][y] = new SceneTile(plane, x, y);
				}
			}
		}
	}

	EnvironmentPipeline(AcceleratedToolkit context) {
		super(context);
	}

	@Override
	final void enable(boolean flag, int i) {
		enableCount++;
		TextureHandle binding = display.getBinding(2);
		if (i <= 37) {
			pairsActive = false;
		}
		// Without a slot-2 texture, or when flag is false, only unit 0's colour argument is set
		// and pairsActive stays false.
		if (binding != null && flag) {
			display.setActiveTextureUnit(1, -26328);
			display.bindResource(binding, -2);
			display.setTexCoordSource(14433, TexCoordSource.CAMERA_REFLECTION);
			display.setActiveTextureUnit(1, -26328);
			display.setCombineOperations(false, CombineOperation.LERP, CombineOperation.REPLACE);
			display.setColourArgument(true, 2, false, -21480, TextureArgument.DIFFUSE);
			display.setColourArgument(false, 0, false, -21480, TextureArgument.TEXTURE);
			// Copies the camera surface's rotation into the texture matrix, so reflection
			// coordinates follow the camera.
			display.getTextureMatrix((byte) -26).copyRotation(display.getCameraSurface(true), 21226);
			display.setTextureTransform(TextureTransform.COUNT3, (byte) -6);
			display.setActiveTextureUnit(0, -26328);
			pairsActive = true;
		} else {
			display.setColourArgument(false, 0, false, -21480, TextureArgument.TEXTURE);
		}
	}

	@Override
	final void disable(int i) {
		// Values of 32 or less do nothing, not even counting the call.
		if (i > 32) {
			if (pairsActive) {
				display.setActiveTextureUnit(1, -26328);
				display.setTexCoordSource(14433, TexCoordSource.VERTEX);
				display.setCombineOperations(false, CombineOperation.MODULATE, CombineOperation.MODULATE);
				display.setAlphaArgument(false, -121, 2, TextureArgument.CURRENT);
				display.setColourArgument(false, 0, false, -21480, TextureArgument.TEXTURE);
				display.clearTextureTransform(-9396);
				display.bindResource(null, -2);
				display.setActiveTextureUnit(0, -26328);
				pairsActive = false;
			} else {
				display.setColourArgument(false, 0, false, -21480, TextureArgument.TEXTURE);
			}
			disableCount++;
			// Both branches end with modulate combine operations on the current unit, which is
			// unit 0 after the pair branch.
			display.setCombineOperations(false, CombineOperation.MODULATE, CombineOperation.MODULATE);
		}
	}

	@Override
	final boolean isActive(byte b) {
		isActiveCount++;
		if (b != 75) {
			return false;
		}
		return true;
	}

	@Override
	final void configure(boolean flag, int code) {
		if (code != -18) {
			stringCache = null;
		}
		display.setCombineOperations(false, CombineOperation.LERP, CombineOperation.MODULATE);
		configureCount++;
	}

	/**
	 * Short-circuit or: PairCheckerB.checkPair runs only when ResourceCache2.checkFlag is false,
	 * and x and y are passed to both checks in the same order.
	 */
	static final boolean checkPairFlags(int y, byte b, int x) {
		int guard = 103 / ((b - -38) / 60);
		checkPairCount++;
		return ResourceCache2.checkFlag((byte) -113, x, y) || PairCheckerB.checkPair(false, x, y);
	}
}
