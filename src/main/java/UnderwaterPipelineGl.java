/*
 * OpenGL version of the underwater effect using ARB vertex programs: four programs for ground or
 * model, each lit or unlit, are built only when the toolkit supports programs. markDirty projects
 * a point from the display's target value into local parameter 1, binds the program that matches
 * the lit flag and the target value, sets programActive, and then has releaseContext write local
 * parameter 0 from the display size, depth scale and alpha. disable unbinds and disables programs
 * only while programActive is set, and most methods count their calls in static counters.
 */
import jaggl.OpenGL;

final class UnderwaterPipelineGl extends RenderPipeline {
	private ArbProgram groundUnlitProgram;
	static int enableCount;
	static int bindTextureCount;
	static int configureCount;
	static int releaseContextCount;
	static int disableCount;
	private ArbProgram modelLitProgram;
	private boolean programActive;
	/**
	 * Scratch vector that projectPoint fills before it is copied into local parameter 1.
	 */
	private float[] programParams = new float[4];
	private boolean lit;
	static int bindLayerCount;
	private ArbProgram groundLitProgram;
	private boolean available;
	static int unusedCount;
	private ArbProgram modelUnlitProgram;
	static int isActiveCount;
	static int markDirtyCount;

	@Override
	final void markDirty(byte b) {
		markDirtyCount++;
		int targetValue = display.getTargetValue(9059);
		TransformMatrix rotation = display.getRotation(false);
		rotation.projectPoint(48, -1.0F, programParams, targetValue, 0.0F, 0.0F);
		// Integer.MAX_VALUE selects the ground programs, any other value the model programs
		if (lit) {
			OpenGL.glBindProgramARB(34336, (targetValue != Integer.MAX_VALUE ? modelLitProgram.programId : groundLitProgram.programId));
		} else {
			OpenGL.glBindProgramARB(34336, (targetValue == Integer.MAX_VALUE ? groundUnlitProgram.programId : modelUnlitProgram.programId));
		}
		OpenGL.glEnable(34336);
		// A b below 72 runs the whole method once more with 72, which stops the repeat.
		if (b < 72) {
			markDirty((byte) 72);
		}
		programActive = true;
		OpenGL.glProgramLocalParameter4fARB(34336, 1, programParams[0], programParams[1], programParams[2], programParams[3]);
		releaseContext(false);
	}

	@Override
	final void releaseContext(boolean flag) {
		releaseContextCount++;
		if (flag) {
			disable(-4);
		}
		if (programActive) {
			// Parameter 0 is written only while a program is bound; with IA() = 2048 its first two
			// values are 768 and 1280.
			OpenGL.glProgramLocalParameter4fARB(34336, 0, (-1280 + display.IA()), (display.IA() - 768), (1.0F / display.getDepthScale(5)), (display.getAlpha(!flag) / 255.0F));
		}
	}

	@Override
	final void disable(int i) {
		if (i < 32) {
			bindTexture(-15, 8, null);
		}
		disableCount++;
		// Without a bound program, disable only counts the call, so calling it twice is harmless.
		if (programActive) {
			OpenGL.glBindProgramARB(34336, 0);
			OpenGL.glDisable(34820);
			OpenGL.glDisable(34336);
			programActive = false;
		}
	}

	@Override
	final void bindLayer(int code, int layer, int slot) {
		if (code != -16595) {
			lit = true;
		}
		bindLayerCount++;
	}

	@Override
	final void bindTexture(int index, int mode, TextureHandle binding) {
		if (mode != 8) {
			modelUnlitProgram = null;
		}
		bindTextureCount++;
		display.bindResource(binding, -2);
	}

	UnderwaterPipelineGl(GlToolkit context, OpcodeCache cache) {
		super(context);
		if (context.supportsPrograms) {
			groundUnlitProgram = ProgramFactory.createProgram(context, cache.loadSource("gl", "uw_ground_unlit", -118), 0, 34336);
			groundLitProgram = ProgramFactory.createProgram(context, cache.loadSource("gl", "uw_ground_lit", 70), 0, 34336);
			modelUnlitProgram = ProgramFactory.createProgram(context, cache.loadSource("gl", "uw_model_unlit", 79), 0, 34336);
			modelLitProgram = ProgramFactory.createProgram(context, cache.loadSource("gl", "uw_model_lit", -101), 0, 34336);
			// available is true only when all four programs were created; without program support
			// it is false and isActive reports the stage as unusable.
			available = modelLitProgram != null & (modelUnlitProgram != null & (groundLitProgram != null & groundUnlitProgram != null));
		} else {
			available = false;
		}
	}

	@Override
	final void configure(boolean flag, int code) {
		configureCount++;
		if (code != -18) {
			groundUnlitProgram = null;
		}
	}

	@Override
	final boolean isActive(byte b) {
		if (b != 75) {
			enable(false, -22);
		}
		isActiveCount++;
		return available;
	}

	@Override
	final void enable(boolean lit, int i) {
		enableCount++;
		this.lit = lit;
		if (i < 37) {
			modelUnlitProgram = null;
		}
	}
}
