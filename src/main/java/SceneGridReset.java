/*
 * Gathers static scene helpers. They choose whether the active tile and renderer grids come from
 * the instance or the standard region, and measure renderer speed by drawing one model over and
 * over. They also record which tiles an entry covers in ImageCache.locIndexGrid, keep a clock that
 * does not run backwards, and draw the active overlay at the pointer. The benchmark times itself
 * with getSyncedTime, and registerLocTiles reads the plane count that selectRegionArrays sets.
 */
import java.awt.Dimension;

final class SceneGridReset {
	static int benchmarkCount;
	static int drawCount;
	static int timeCount;
	static int[] scratchInts = new int[8];
	static int checkCount;
	static OutgoingPacket outgoingPacket = new OutgoingPacket(41, 4);
	static KeyedCache benchmarkCache = new KeyedCache(4);
	static IncomingPacket incomingPacket = new IncomingPacket(92, 8);
	static int lastRegion = -1;
	static int initCount = 0;

	static final void selectRegionArrays(boolean bl) {
		if (bl) {
			SceneTileGrid.tiles = InstanceRegion.instanceTiles;
			SceneRendererArray.renderers = InstanceRegion.instanceGrounds;
		} else {
			SceneTileGrid.tiles = StandardRegion.standardTiles;
			SceneRendererArray.renderers = StandardRegion.standardGrounds;
		}
		// planeCount follows the chosen grid, so loops over planes stay within its bounds.
		RegionInfo.planeCount = SceneTileGrid.tiles.length;
	}

	/**
	 * Returns 1 when no effect model is configured, and -1 when the renderer cannot be switched or
	 * anything throws. Otherwise it returns the number of model draws per second.
	 */
	static final int benchmarkRender(int renderer, int mode, int duration) {
		benchmarkCount++;
		if (EffectSettings.effectId == -1)
			return 1;
		if (renderer != ActiveToolkit.toolkitId) {
			ResourceReference.switchRenderer(renderer, (byte) 32);
			if (ActiveToolkit.toolkitId != renderer)
				return -1;
		}
		try {
			Dimension dimension = CanvasHolder.gameCanvas.getSize();
			String message = (LocalizedString.statusMessage.getText(
					ClientConstants2.language, (byte) 127));
			ViewState.drawTextBox(message, Fonts.defaultFont, 54, true);
			ModelTemplate template = (SoundEffectDecoder.loadEffect(
					CacheArchives.modelArchive, EffectSettings.effectId, 0, 0));
			long currentTime = getSyncedTime(0);
			ComponentDrawer.renderContext.F();
			BenchmarkView.camera.GA(0, SceneScale.halfTile, 0);
			ComponentDrawer.renderContext.setBuffer(BenchmarkView.camera);
			ComponentDrawer.renderContext.m(dimension.width / 2,
					dimension.height / 2, 512, 512);
			ComponentDrawer.renderContext.ha(1.0F);
			ComponentDrawer.renderContext.YA(16777215, 0.5F, 0.5F, 20.0F,
					-50.0F, 30.0F);
			Model model = (ComponentDrawer.renderContext.createModel(
					template, 2048, 64, 64, 768));
			int i = 0;
			if (mode != -21664)
				registerLocTiles(null);
			// draws a triangle of models until the time budget is spent
			drawing: for (int pass = 0; pass < 500; pass++) {
				ComponentDrawer.renderContext.D(0);
				ComponentDrawer.renderContext.clear();
				// Row r draws r + 1 models, so a full pass draws 136. Each model sits tileSize *
				// (row + 1) deep and is shifted sideways by (col - row / 2) tiles, which centres
				// each row.
				for (int row = 15; row >= 0; row--) {
					for (int col = 0; row >= col; col++) {
						TransformHolder.transform.GA((int) (((float) col - (float) row / 2.0F)
								* (float) SceneScale.tileSize), 0,
								SceneScale.tileSize * (row + 1));
						model.render(TransformHolder.transform, null, 0);
						i++;
						if (getSyncedTime(0) - currentTime >= duration)
							break drawing;
					}
				}
			}
			ComponentDrawer.renderContext.flush();
			// Example: 3000 draws over 1500 ms give 3000 * 1000 / 1500 = 2000 per second.
			long l = ((long) (i * 1000) / (getSyncedTime(0) - currentTime));
			ComponentDrawer.renderContext.D(0);
			ComponentDrawer.renderContext.clear();
			return (int) l;
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The entry is stored at index spareCounterB, which is then incremented, so the value written
	 * into the grid is one more than that index and zero can mark an empty field. The 65535 limit
	 * keeps that value within 16 bits.
	 */
	static final void registerLocTiles(EasingCurve entry) {
		if (SpareCounters.spareCounterB < 65535) {
			Light objects = entry.light;
			ItemDefinition.easingCurves[SpareCounters.spareCounterB] = entry;
			LocFlags.processed[SpareCounters.spareCounterB] = false;
			SpareCounters.spareCounterB++;
			// Covers only the plane given by flags, unless flag8Set starts the range at plane 0 or
			// flag16Set extends it to the top plane.
			int startZ = entry.flags;
			if (entry.flag8Set)
				startZ = 0;
			int endZ = entry.flags;
			if (entry.flag16Set)
				endZ = RegionInfo.planeCount - 1;
			for (int z = startZ; z <= endZ; z++) {
				// aX counts the columns clipped off the left edge, so packedRanges stays aligned
				// with the first column that is still drawn.
				int aX = 0;
				int startX = (objects.getX(0)
						- objects.getRadius(true) + SceneScale.halfTile) >> SceneScale.tileShift;
				if (startX < 0) {
					aX -= startX;
					startX = 0;
				}
				int endX = ((objects.getX(0) + objects
						.getRadius(true)) - SceneScale.halfTile) >> SceneScale.tileShift;
				if (endX >= SceneBounds.sizeX)
					endX = SceneBounds.sizeX - 1;
				for (int x = startX; x <= endX; x++) {
					// high byte: offset of the span, low byte: its length
					short coords = entry.packedRanges[aX++];
					int startY = ((objects.getZ((byte) 0) - objects
							.getRadius(true) + SceneScale.halfTile) >> SceneScale.tileShift)
							+ (coords >>> 8);
					// Example: a packed value of 0x0203 starts two rows past the radius edge and
					// covers three rows.
					int endY = startY + (coords & 0xff) - 1;
					if (startY < 0)
						startY = 0;
					if (endY >= SceneBounds.sizeY)
						endY = SceneBounds.sizeY - 1;
					for (int y = startY; y <= endY; y++) {
						// each tile holds up to four 16-bit entry numbers
						long val = ImageCache.locIndexGrid[z][x][y];
						// The entry goes into the lowest free field. A tile that already holds
						// four numbers is left unchanged.
						if ((val & 65535L) == 0L)
							ImageCache.locIndexGrid[z][x][y] = (val | SpareCounters.spareCounterB);
						else if ((val & 4294901760L) == 0L)
							ImageCache.locIndexGrid[z][x][y] = (val | (long) SpareCounters.spareCounterB << 16);
						else if ((val & 281470681743360L) == 0L)
							ImageCache.locIndexGrid[z][x][y] = (val | (long) SpareCounters.spareCounterB << 32);
						else if ((val & -281474976710656L) == 0L)
							ImageCache.locIndexGrid[z][x][y] = (val | (long) SpareCounters.spareCounterB << 48);
					}
				}
			}
		}
	}

	public static void dispose(int i) {
		scratchInts = null;
		benchmarkCache = null;
		if (i != 16777215)
			registerLocTiles(null);
		outgoingPacket = null;
		incomingPacket = null;
	}

	/**
	 * Only i decides the result; j and k are not used.
	 */
	static final boolean checkFlag(int i, int j, int k) {
		if (i != 0)
			return true;
		checkCount++;
		return false;
	}

	/**
	 * Synchronized so that lastTime and timeOffset change together. Example: with lastTime at 1000
	 * and a clock reading of 900, 100 is added to timeOffset, so the result does not drop below
	 * the previous one.
	 */
	static final synchronized long getSyncedTime(int i) {
		timeCount++;
		if (i != 0)
			registerLocTiles(null);
		long l = System.currentTimeMillis();
		// keeps the returned time from going backwards when the clock does
		if (ClockState.lastTime > l)
			ClockOffset.timeOffset += ClockState.lastTime - l;
		ClockState.lastTime = l;
		long syncedTime = l + ClockOffset.timeOffset;
		return syncedTime;
	}

	static final void drawMinimap(int i) {
		if (i != -29745)
			getSyncedTime(-33);
		drawCount++;
		// ~id != 0 holds for any id except -1, so -1 means there is no overlay.
		if (~ExtendedLightLevel.activeOverlayId != 0) {
			int pointerX = LocalEntity.pointer
					.getX((byte) -90);
			int pointerY = LocalEntity.pointer
					.getY((byte) -25);
			// A pending mouse event's position replaces the current pointer position.
			MouseEventNode event = ((MouseEventNode) EventQueueHolder.pendingEvents
					.cursorFirst((byte) 119));
			if (event != null) {
				pointerX = event.getX((byte) 1);
				pointerY = event.getY(-31);
			}
			Projectile.renderSpotAnimation(0, ExtendedLightLevel.activeOverlayId,
					pointerY, 0, ScreenSettings.screenSizeY, 0,
					ScreenSizeHolder.screenSizeX, (byte) 114, 0, pointerX);
			if (CursorState.cursor != null)
				CursorState.cursor.draw(pointerX, pointerY);
		}
	}
}
