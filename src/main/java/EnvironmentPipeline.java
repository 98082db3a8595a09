final class EnvironmentPipeline extends RenderPipeline {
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
		// Any i in 7..99 makes the divisor zero and throws before the cache is cleared.
		int guard = 28 / ((i - 53) / 47);
		stringCache = null;
	}

	/**
	 * Only mode 8 binds. 8 ^ 0x9 gives a layer state of 1.
	 */
	@Override
	final void bindTexture(int index, int mode, Bindable binding) {
		if (mode == 8) {
			renderContext.bindResource(binding, -2);
			bindTextureCount++;
			renderContext.setLayerState(index, mode ^ 0x9);
		}
	}

	/**
	 * Records the plane, then creates a tile for every null slot in the scene rectangle and keeps
	 * existing tiles. plane must be a valid first index of tiles.
	 */
	static final void initTiles(int plane) {
		PlaneState.lastValue = plane;
		for (int x = 0; x < SceneSizeX.cachedModelId; x++) {
			for (int y = 0; y < SceneSizeY.spareCounterA; y++) {
				if (SceneTileGrid.tiles[plane][x][y] == null) {
					SceneTileGrid.tiles[plane][x][y] = new SceneTile(plane, x, y);
				}
			}
		}
	}

	EnvironmentPipeline(RenderContext context) {
		super(context);
	}

	/**
	 * Applies target-1 state only when flag is set and binding 2 exists, then returns to target 0.
	 * pairsActive records that disable must undo this. Otherwise only sampler 0 is reset.
	 */
	@Override
	final void enable(boolean flag, int i) {
		enableCount++;
		BindableTexture binding = renderContext.getBinding(2);
		if (i <= 37) {
			pairsActive = false;
		}
		if (binding != null && flag) {
			renderContext.setTarget(1, -26328);
			renderContext.bindResource(binding, -2);
			renderContext.setStateSlot(14433, EnvironmentStates.sceneFlagsA);
			renderContext.setTarget(1, -26328);
			renderContext.setBlend(false, PlayerListUtils.blendSrc, OutputStreamAdapter.blendDst);
			renderContext.setSampler(true, 2, false, -21480, SamplerPresets.samplerA);
			renderContext.bindSampler(SamplerDefaults.samplerB, 0, (byte) 115);
			renderContext.getRotationSurface((byte) -26).copyRotation(renderContext.getCameraSurface(true), 21226);
			renderContext.setStateB(TextureStates.textureState, (byte) -6);
			renderContext.setTarget(0, -26328);
			pairsActive = true;
		} else {
			renderContext.bindSampler(SamplerDefaults.samplerB, 0, (byte) 115);
		}
	}

	@Override
	final void disable(int i) {
		// Only i above 32 does anything; 32 itself is ignored. Undoes enable's target-1 state when
		// pairsActive is set, and resets blending in both cases.
		if (i > 32) {
			if (pairsActive) {
				renderContext.setTarget(1, -26328);
				renderContext.setStateSlot(14433, KeyStream.stateC);
				renderContext.setBlend(false, PathStep.blendDefault, PathStep.blendDefault);
				renderContext.setSamplerSlot(ShaderState.samplerD, 2, -85);
				renderContext.bindSampler(SamplerReset.samplerC, 0, (byte) 115);
				renderContext.clearState(-9396);
				renderContext.bindResource(null, -2);
				renderContext.setTarget(0, -26328);
				pairsActive = false;
			} else {
				renderContext.bindSampler(SamplerReset.samplerC, 0, (byte) 115);
			}
			disableCount++;
			renderContext.setBlend(false, PathStep.blendDefault, PathStep.blendDefault);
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
		renderContext.setBlend(false, PlayerListUtils.blendSrc, PathStep.blendDefault);
		configureCount++;
	}

	static final boolean checkPairFlags(int y, byte b, int x) {
		// Any b in -97..21 makes the divisor zero and throws ArithmeticException.
		int guard = 103 / ((b - -38) / 60);
		checkPairCount++;
		return ResourceCache2.checkFlag((byte) -113, x, y) || PairCheckerB.checkPair(false, x, y);
	}
}
