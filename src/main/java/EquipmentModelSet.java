/*
 * Builds one combined worn-equipment model from a list of item ids, optionally remapped,
 * transformed, recoloured and animated, and draws the loading progress bar. buildModel derives a
 * cache key through computeCrc, reuses FileCache.modelCache entries when it can, and otherwise
 * merges templates into one Model and stores it. Animation is applied to a copy, so the cached
 * model stays in its base pose.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

final class EquipmentModelSet extends LinkedNode {

	static int nativeCheckCount;

	int[] tempValues = new int[1];
	static int cachedModelId;
	static ValueHolder valueHolder;
	static BufferPool bufferPool = new BufferPool();
	static int pendingFrameCount;
	static int crcCount;
	static int progressDrawCount;
	int[] defaultIds;
	static int modelBuildCount;
	static int activeModelId = -1;
	static {
		valueHolder = new ValueHolder("WIP", 2);
	}

	/**
	 * Returns null when any required worn model is not loaded yet, so callers must be ready to try
	 * again on a later cycle.
	 */
	final Model buildModel(int request, DisplayTarget drawTarget, int emissiveness, int seed, boolean isPlayer, PlayerModel playerModel, int drawType, int secondary, LocRouteDef defaultRoute, int routeId) {
		modelBuildCount++;
		Model result = null;
		int drawMode = emissiveness;
		DebugFlag routeOverride = null;
		if (routeId != -1) {
			routeOverride = FrameHost.frameSetter.getDefinition(seed ^ 0xfffff0bc, routeId);
		}
		int[] renderIds = defaultIds;
		// The override's slotMapping picks entries of defaultIds by index and turns out-of-range
		// picks into -1: defaultIds {5, 9} with mapping {1, -1, 3} gives {9, -1, -1}.
		if (routeOverride != null && routeOverride.slotMapping != null) {
			renderIds = new int[routeOverride.slotMapping.length];
			for (int k = 0; routeOverride.slotMapping.length > k; k++) {
				int mapped = routeOverride.slotMapping[k];
				if (mapped >= 0 && defaultIds.length > mapped) {
					renderIds[k] = defaultIds[mapped];
				} else {
					renderIds[k] = -1;
				}
			}
		}
		boolean isAnimatedA = false;
		boolean isAnimatedB = false;
		boolean isAnimatedC = false;
		if (seed != -12876) clearStatics(-51);
		boolean isAnimatedD = false;
		int animSlotA = -1;
		int animSlotB = -1;
		int animOffset = 0;
		FrameSet animPrimary = null;
		FrameSet animSecondary = null;
		if (defaultRoute != null) {
			// each frame entry packs the frame set id in its high 16 bits
			int descPacked = defaultRoute.modelRefs[request];
			// The low 16 bits give the frame slot, so 0x00030007 selects set 3, slot 7. Bit 0x20
			// goes into the mode whenever a route is given.
			drawMode |= 0x20;
			int animPrimaryId = descPacked >>> 16;
			animSlotA = descPacked & 0xffff;
			animPrimary = ClientConstants.soundConfig.getFrameSet(animPrimaryId, seed + 12755);
			if (animPrimary != null) {
				isAnimatedA |= animPrimary.modifiesVertices(seed ^ 0xffffcdb4, animSlotA);
				isAnimatedB |= animPrimary.modifiesAlpha(9675, animSlotA);
				isAnimatedD |= animPrimary.modifiesColours(animSlotA, (byte) 38);
				isAnimatedC |= defaultRoute.flipped;
			}
			// A secondary frame is used only when alternate models are allowed or forced and the
			// index is valid. A matching set id reuses the primary set instead of loading it
			// again.
			if ((defaultRoute.hasAltModels || ScriptEnvironment.forceSecondaryFrames) && secondary != -1 && defaultRoute.modelRefs.length > secondary) {
				animOffset = defaultRoute.baseIndices[request];
				int descPackedB = defaultRoute.modelRefs[secondary];
				int animSecondaryId = descPackedB >>> 16;
				animSlotB = descPackedB & 0xffff;
				if (animSecondaryId == animPrimaryId) {
					animSecondary = animPrimary;
				} else {
					animSecondary = ClientConstants.soundConfig.getFrameSet(animSecondaryId, -119);
				}
				if (animSecondary != null) {
					isAnimatedA |= animSecondary.modifiesVertices(0, animSlotB);
					isAnimatedB |= animSecondary.modifiesAlpha(seed + 22551, animSlotB);
					isAnimatedD |= animSecondary.modifiesColours(animSlotB, (byte) 38);
				}
			}
			// Each capability found in either frame set adds its own mode bit: vertices 0x80,
			// alpha 0x100, flip 0x200 and colours 0x400.
			if (isAnimatedA) drawMode |= 0x80;
			if (isAnimatedB) drawMode |= 0x100;
			if (isAnimatedC) drawMode |= 0x200;
			if (isAnimatedD) drawMode |= 0x400;
		}
		// The key covers the ids, colours, route id and isPlayer but not drawMode, so models that
		// differ only by mode share one cache entry.
		long crcKey = computeCrc(playerModel == null ? null : playerModel.colours, renderIds, routeId, isPlayer, seed ^ 0xffffcdaa);
		if (FileCache.modelCache != null) {
			result = (Model) FileCache.modelCache.get(crcKey, seed + 12758);
		}
		// A cached model is rebuilt when the draw target's getSample of it against the wanted mode
		// is nonzero. In that case the mode is first replaced by getPixel's result.
		if (result == null || drawTarget.getSample(result.h(), drawMode) != 0) {
			if (result != null) drawMode = drawTarget.getPixel(drawMode, result.h());
			int finalMode = drawMode;
			boolean missingModel = false;
			for (int k = 0; renderIds.length > k; k++) {
				// ~id != 0 means id != -1, so empty slots are skipped. Every slot is checked
				// before any template is built, so no partial model is produced.
				if (~renderIds[k] != 0 && !InterfaceRenderer.locLoader.getItemDefinition(-1, renderIds[k]).isWornModelReady(isPlayer, seed ^ 0x40265a76)) {
					missingModel = true;
				}
			}
			if (missingModel) {
				return null;
			}
			ModelTemplate[] builtTemplates = new ModelTemplate[renderIds.length];
			for (int k = 0; renderIds.length > k; k++) {
				if (~renderIds[k] != 0) {
					builtTemplates[k] = InterfaceRenderer.locLoader.getItemDefinition(-1, renderIds[k]).getWornModel(108, isPlayer);
				}
			}
			if (routeOverride != null && routeOverride.transformTable != null) {
				for (int k = 0; k < routeOverride.transformTable.length; k++) {
					if (routeOverride.transformTable[k] != null && builtTemplates[k] != null) {
						// Each row holds six values: the first three feed rotate and the last
						// three feed translate. Translation runs before rotation, and an all-zero
						// triple skips its step.
						int rx = routeOverride.transformTable[k][0];
						int ry = routeOverride.transformTable[k][1];
						int rz = routeOverride.transformTable[k][2];
						int tx = routeOverride.transformTable[k][3];
						int ty = routeOverride.transformTable[k][4];
						int tz = routeOverride.transformTable[k][5];
						if (tx != 0 || ty != 0 || tz != 0) {
							builtTemplates[k].translate(tz, ty, 256, tx);
						}
						if (rx != 0 || ry != 0 || rz != 0) {
							builtTemplates[k].rotate(ry, (byte) 58, rx, rz);
						}
					}
				}
			}
			ModelTemplate mergedTemplate = new ModelTemplate(builtTemplates, builtTemplates.length);
			if (playerModel != null) {
				// Bit 0x4000 goes only into the mode used to create the model, not into drawMode,
				// which is used for caching and copying.
				finalMode |= 0x4000;
			}
			result = drawTarget.createModel(mergedTemplate, finalMode, LightLevel.ambientLight, 64, 850);
			if (playerModel != null) {
				// For each of the five kit parts, a colour index inside its palette swaps the
				// part's original colour for that palette entry. An out-of-range index leaves the
				// colour as built.
				for (int k = 0; k < 5; k++) {
					if (LocationData.shortGrid[k].length > playerModel.colours[k]) {
						result.UA(KitColours.originalColours[k], LocationData.shortGrid[k][playerModel.colours[k]]);
					}
					if (playerModel.colours[k] < KitPalettes.secondaryPalettes[k].length) {
						result.UA(DiskStore.secondaryOriginalColours[k], KitPalettes.secondaryPalettes[k][playerModel.colours[k]]);
					}
				}
			}
			if (FileCache.modelCache != null) {
				result.ia(drawMode);
				FileCache.modelCache.put(crcKey, true, result);
			}
		}
		if (defaultRoute != null && animPrimary != null) {
			// The cached model is copied before frames are applied, so the stored model is not
			// posed here. drawType is passed less one.
			Model animatedModel = result.copy((byte) 1, drawMode, true);
			animatedModel.applyFrames(0, animSlotB, false, animOffset, -1 + drawType, animPrimary, animSecondary, defaultRoute.flipped, animSlotA);
			return animatedModel;
		}
		return result;
	}

	public static void clearStatics(int cacheDepth) {
		if (cacheDepth != -3517) clearStatics(-3517);
		bufferPool = null;
		valueHolder = null;
	}

	static final boolean checkNativeLibraries(boolean clear) {
		if (!clear) valueHolder = null;
		nativeCheckCount++;
		// Both jaclib and hw3d must load, and hw3d is only tried after jaclib succeeds.
		if (!TileMinX.loadLibrary("jaclib", 0)) {
			return false;
		}
		if (TileMinX.loadLibrary("hw3d", 0)) {
			return true;
		}
		return false;
	}

	static final void drawLoadingBar(Color textColor, int percent, boolean systemLoaded, String title, Color fillColor, Color borderColor) {
		progressDrawCount++;
		try {
			Graphics graphics = CanvasHolder.gameCanvas.getGraphics();
			if (BlendState.loadingFont == null) {
				BlendState.loadingFont = new Font("Helvetica", 1, 13);
			}
			if (borderColor == null) {
				borderColor = new Color(140, 17, 17);
			}
			if (fillColor == null) {
				fillColor = new Color(140, 17, 17);
			}
			if (textColor == null) {
				textColor = new Color(255, 255, 255);
			}
			try {
				if (ConfigIndex12.loadingImage == null) {
					// Drawing goes to an offscreen image sized to the screen and reaches the
					// canvas in one drawImage call. The image is created once and reused.
					ConfigIndex12.loadingImage = CanvasHolder.gameCanvas.createImage(ScreenRenderer.screenSizeX, DisplayBounds.screenSizeY);
				}
				Graphics imageGraphics = ConfigIndex12.loadingImage.getGraphics();
				imageGraphics.setColor(Color.black);
				imageGraphics.fillRect(0, 0, ScreenRenderer.screenSizeX, DisplayBounds.screenSizeY);
				// The bar is centred, with a 303 by 33 outline from barX and a fill width of 3
				// pixels per percent, so 100 fills 300 pixels. At 40 the fill is 120 pixels and
				// black covers the other 180.
				int barX = ScreenRenderer.screenSizeX / 2 - 152;
				int barY = -18 + DisplayBounds.screenSizeY / 2;
				imageGraphics.setColor(fillColor);
				imageGraphics.drawRect(barX, barY, 303, 33);
				imageGraphics.setColor(borderColor);
				imageGraphics.fillRect(barX - -2, barY - -2, percent * 3, 30);
				imageGraphics.setColor(Color.black);
				imageGraphics.drawRect(1 + barX, barY - -1, 301, 31);
				imageGraphics.fillRect(barX - -2 + 3 * percent, barY - -2, 300 - 3 * percent, 30);
				imageGraphics.setFont(BlendState.loadingFont);
				imageGraphics.setColor(textColor);
				// Text is centred on the assumption of 6 pixels per character: a 10-character
				// title starts (304 - 60) / 2 = 122 pixels right of barX.
				imageGraphics.drawString(title, (-(6 * title.length()) + 304) / 2 + barX, barY + 22);
				if (ConfigIndex12.loadingTitle != null) {
					imageGraphics.setFont(BlendState.loadingFont);
					imageGraphics.setColor(textColor);
					imageGraphics.drawString(ConfigIndex12.loadingTitle, ScreenRenderer.screenSizeX / 2 + -(ConfigIndex12.loadingTitle.length() * 6 / 2), -26 + DisplayBounds.screenSizeY / 2);
				}
				graphics.drawImage(ConfigIndex12.loadingImage, 0, 0, null);
				if (systemLoaded) {
					checkNativeLibraries(true);
				}
			} catch (Exception exception) {
				graphics.setColor(Color.black);
				graphics.fillRect(0, 0, ScreenRenderer.screenSizeX, DisplayBounds.screenSizeY);
				int barX = ScreenRenderer.screenSizeX / 2 - 152;
				int barY = -18 + DisplayBounds.screenSizeY / 2;
				graphics.setColor(fillColor);
				graphics.drawRect(barX, barY, 303, 33);
				graphics.setColor(borderColor);
				graphics.fillRect(2 + barX, barY - -2, percent * 3, 30);
				graphics.setColor(Color.black);
				graphics.drawRect(barX - -1, barY - -1, 301, 31);
				graphics.fillRect(2 + barX - -(3 * percent), barY - -2, 300 + -(3 * percent), 30);
				graphics.setFont(BlendState.loadingFont);
				graphics.setColor(textColor);
				if (ConfigIndex12.loadingTitle != null) {
					graphics.setFont(BlendState.loadingFont);
					graphics.setColor(textColor);
					graphics.drawString(ConfigIndex12.loadingTitle, ScreenRenderer.screenSizeX / 2 + -(6 * ConfigIndex12.loadingTitle.length() / 2), -26 + DisplayBounds.screenSizeY / 2);
				}
				graphics.drawString(title, barX - -((-(6 * title.length()) + 304) / 2), 22 + barY);
			}
		} catch (Exception exception) {
			CanvasHolder.gameCanvas.repaint();
		}
	}

	public EquipmentModelSet() {
		defaultIds = new int[]{-1};
	}

	private final long computeCrc(int[] someExtra, int[] modelArray, int seed, boolean someBool, int someExtra2) {
		crcCount++;
		// This is a table-driven 64-bit CRC starting from all ones. It folds in bits 8 to 15 and
		// then the low byte of the route id, each id's four bytes from high to low, the low byte
		// of five colours, and finally isPlayer as 0 or 1. defaultIds is set to null unless the
		// last argument is 30.
		long[] crcTable = AnimationDefinition.crcTable;
		long crc = -1L;
		long hash = crcTable[(int) ((seed >> 8 ^ crc) & 255L)] ^ crc >>> 8;
		if (someExtra2 != 30) {
			defaultIds = null;
		}
		hash = crcTable[(int) (255L & (seed ^ hash))] ^ hash >>> 8;
		for (int idx = 0; idx < modelArray.length; idx++) {
			long step1 = hash >>> 8 ^ crcTable[(int) (255L & (hash ^ modelArray[idx] >> 24))];
			long step2 = crcTable[(int) (255L & (step1 ^ modelArray[idx] >> 16))] ^ step1 >>> 8;
			long step3 = step2 >>> 8 ^ crcTable[(int) (255L & (modelArray[idx] >> 8 ^ step2))];
			hash = step3 >>> 8 ^ crcTable[(int) (255L & (modelArray[idx] ^ step3))];
		}
		if (someExtra != null) {
			for (int j = 0; j < 5; j++) {
				hash = hash >>> 8 ^ crcTable[(int) (255L & (hash ^ someExtra[j]))];
			}
		}
		return hash >>> 8 ^ crcTable[(int) (255L & ((someBool ? 1 : 0) ^ hash))];
	}
}
