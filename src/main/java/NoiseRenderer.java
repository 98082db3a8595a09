/*
 * Turns the per-octave gradient noise from generateNoise into one byte per grid point, and also
 * holds static client helpers for frames, canvas renderers, sorting and releasing shared state.
 * Octave 0 sets the sum from a squared ridge value (baseLevel minus the absolute noise). Each
 * later octave adds a ridge value weighted by the previous octave's envelope and by a velocity
 * that is multiplied by decayRate/4096 per octave. flushRow then scales the sum, clamps it to
 * 0..255 and passes it to writePixel at the next row index.
 */
import java.awt.Canvas;

class NoiseRenderer extends NoiseTextureGenerator {
	private int decayRate;
	private int velocity;
	private int baseLevel;
	private int dampingScale;
	private int envelope;
	private byte[] pixelBuffer;
	private int envelopeLevel;
	private int accumulator;
	private int rowIndex;
	static int sampleCounter;
	static HeightClipData[] heightClipDatas;
	static int flushCount;
	static CacheHolder cacheHolder;
	static int resetCount2;
	static int sortCount;
	static int writeSampleCount;
	static int createCount;
	static boolean shutdownFlag;
	static int pixelWrites;
	static AudioHandler[] audioHandlers;
	static int renderCount;

	static {
		NoiseRenderer.shutdownFlag = false;
		NoiseRenderer.heightClipDatas = new HeightClipData[4];
		NoiseRenderer.cacheHolder = new CacheHolder();
	}

	/**
	 * Converts the float settings to 12-bit fixed point (4096 = 1.0), with decayRate = 4096 *
	 * 2^decay. The subclasses' 0.1, 0.55 and 3.0 give decayRate 4389, baseLevel 2252 and
	 * dampingScale 12288.
	 */
	NoiseRenderer(final int seed, final int bitCount, final int scaleY, final int scaleX, final int frequencyX, final float decay, final float baseLevel, final float dampingScale) {
		super(seed, bitCount, scaleY, scaleX, frequencyX);
		this.dampingScale = (int) (4096.0f * dampingScale);
		this.baseLevel = (int) (baseLevel * 4096.0f);
		this.decayRate = (int) (4096.0 * Math.pow(0.5, -decay));
		this.velocity = this.decayRate;
	}

	@Override
	final void writeSample(final byte b, final int octave, final int noise) {
		++NoiseRenderer.writeSampleCount;
		if (b < -93) {
			if (octave != 0) {
				// This octave's weight is the previous octave's envelope times dampingScale,
				// clamped to 0..4096. With dampingScale 12288, a previous envelope of 1024 gives
				// 3072, and any envelope above 1365 clamps to 4096.
				this.envelopeLevel = this.envelope * this.dampingScale >> 12;
				if (this.envelopeLevel < 0) {
					this.envelopeLevel = 0;
				} else if (this.envelopeLevel > 4096) {
					this.envelopeLevel = 4096;
				}
				this.envelope = this.baseLevel - ((noise >= 0) ? noise : (-noise));
				this.envelope = this.envelope * this.envelope >> 12;
				this.envelope = this.envelopeLevel * this.envelope >> 12;
				this.accumulator += this.velocity * this.envelope >> 12;
				// Velocity compounds per octave, for example 4389 and then 4389 * 4389 >> 12 =
				// 4702; flushRow restores it to decayRate.
				this.velocity = this.decayRate * this.velocity >> 12;
			} else {
				this.envelope = this.baseLevel - ((noise >= 0) ? noise : (-noise));
				// Octave 0 has full weight and overwrites the accumulator instead of adding to it.
				this.envelopeLevel = 4096;
				this.envelope = this.envelope * this.envelope >> 12;
				this.accumulator = this.envelope;
			}
		}
	}

	@Override
	final void flushRow(final byte b) {
		++NoiseRenderer.flushCount;
		// The >> 4 divides the sum by 16 before clamping, so 2048 becomes 128 and any sum of 4096
		// or more ends as 255.
		this.accumulator >>= 4;
		this.velocity = this.decayRate;
		// generateNoise passes 92; any other byte runs shutdown(95), which drops the static
		// references and sets shutdownFlag.
		if (b != 92) {
			shutdown(95);
		}
		if (this.accumulator < 0) {
			this.accumulator = 0;
		} else if (this.accumulator > 255) {
			this.accumulator = 255;
		}
		this.writePixel(this.rowIndex++, (byte) 97, (byte) this.accumulator);
		this.accumulator = 0;
	}

	/**
	 * Hands the full range 0 to keys.length - 1, together with values, to quickSort. A check above
	 * -111 also runs renderFrame with -118, which skips renderFrame's final scene-drawing block.
	 */
	static final void sortLongs(final long[] keys, final int check, final Object[] values) {
		ObjectDefinitionLoader.quickSort(keys, -106, keys.length - 1, 0, values);
		++NoiseRenderer.sortCount;
		if (check > -111) {
			renderFrame((byte) (-118), -43L);
		}
	}

	@Override
	final void resetAccumulator(final byte b) {
		// Restarts pixel indexing at 0 for a new pass; the -74 sent by generateNoise leaves
		// heightClipDatas in place.
		this.rowIndex = 0;
		++NoiseRenderer.resetCount2;
		this.accumulator = 0;
		if (b >= -29) {
			NoiseRenderer.heightClipDatas = null;
		}
	}

	/**
	 * Returns null when b is false. Otherwise the named class is instantiated reflectively; if
	 * loading, casting or initialising it throws anything, a CanvasRendererFallback initialised
	 * with the same canvas and 22509 is returned instead.
	 */
	static final CanvasRenderer createRenderer(final Canvas canvas, final boolean b) {
		++NoiseRenderer.createCount;
		try {
			if (!b) {
				return null;
			}
			final CanvasRenderer canvasRenderer = (CanvasRenderer) Class.forName("Class279_Sub18_Sub1").newInstance();
			canvasRenderer.initialise(canvas, 22509);
			return canvasRenderer;
		} catch (Throwable t) {
			final CanvasRendererFallback canvasRendererFallback = new CanvasRendererFallback();
			canvasRendererFallback.initialise(canvas, 22509);
			return canvasRendererFallback;
		}
	}

	void writePixel(final int index, final byte b, final byte value) {
		if (b == 97) {
			this.pixelBuffer[index] = value;
			++NoiseRenderer.pixelWrites;
		}
	}

	public static void shutdown(final int n) {
		NoiseRenderer.audioHandlers = null;
		if (n != 0) {
			NoiseRenderer.shutdownFlag = true;
		}
		NoiseRenderer.cacheHolder = null;
		NoiseRenderer.heightClipDatas = null;
	}

	static final void renderFrame(final byte b, final long time) {
		++NoiseRenderer.renderCount;
		if (SceneTileGrid.tiles != null) {
			if (CameraState.frameCounter == 1 || CameraState.frameCounter == 5) {
				DepthFormatHolder.updateFrame((byte) 34, time);
			} else if (CameraState.frameCounter == 4) {
				SceneLimits.updateScene(16218, time);
			}
		}
		TextTemplate.updateAllParticles(ComponentDrawer.renderContext, true, GameClock.defaultCounter);
		if (InterfaceStateHolder.openRootInterface != -1) {
			CameraState.loadInterfaceGroup(InterfaceStateHolder.openRootInterface, 0);
		}
		// Each redraw flag is copied to dirtyRects, also marks drawnRects when set, and is then
		// cleared so it is handled once. The loop reads zeroLevel before the reset to 0 below.
		for (int i = 0; i < ClientState.zeroLevel; ++i) {
			if (RedrawTracker.dirtyFlags[i]) {
				InterfaceRedrawFlagsAlt.drawnRects[i] = true;
			}
			InterfaceRedrawFlagsAlt.dirtyRects[i] = RedrawTracker.dirtyFlags[i];
			RedrawTracker.dirtyFlags[i] = false;
		}
		LoadState.lastCounter = GameClock.defaultCounter;
		if (ComponentDrawer.renderContext.hasChanged()) {
			WorldStateHolder.dirty = true;
		}
		if (InterfaceStateHolder.openRootInterface != -1) {
			ClientState.zeroLevel = 0;
			RenderTask.renderScene((byte) (-66));
		}
		ComponentDrawer.renderContext.F();
		if (b == -9) {
			SceneObjectDefinitionLoader.drawScene(2048, ComponentDrawer.renderContext);
			// Uses the first id that is not -1, taken in turn from findPending,
			// Texture.cachedState and SessionState.pendingOpcode.
			int pendingId = LocRemover.findPending((byte) (-114));
			if (pendingId == -1) {
				pendingId = Texture.cachedState;
			}
			if (pendingId == -1) {
				pendingId = SessionState.pendingOpcode;
			}
			// With b = -9, applyScene gets 111 and updatePosition gets b ^ 0xFFFF83D6 = 31777. The
			// flags are cleared right after they are passed on.
			SceneLimits.applyScene(b + 120, pendingId);
			PathTracker.updatePosition(GameWorld.myPlayer.posX[0], ConfigKeyTableAASub2.flags, GameWorld.myPlayer.posY[0], b ^ 0xFFFF83D6, GameWorld.myPlayer.z);
			ConfigKeyTableAASub2.flags = 0;
		}
	}
}
