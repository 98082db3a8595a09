/**
 * Holds a native handle (nativeid) created over a SoftwareRasterizer and keeps ten NativeModel
 * scratch buffers, two for each mode 1 to 5, all created in the constructor before the native QA
 * call. selectBuffer picks the pair for a mode, passes it to the source model's L, and returns the
 * second buffer with the source's pathSteps and blendStates attached. bindThread and unbindThread
 * set or clear boundThread around the native calls Q and ja. When collected with a nonzero
 * nativeid, the object is queued on CallbackQueue.
 */
final class t implements NativeResource {
	private NativeModel primaryBufferA;
	private NativeModel primaryBufferB;
	private NativeModel fourthBufferA;
	private NativeModel thirdBufferA;
	private NativeModel fifthBufferA;
	private NativeModel fifthBufferB;
	private NativeModel thirdBufferB;
	private NativeModel secondBufferB;
	long nativeid;
	Runnable boundThread;
	private NativeModel secondBufferA;
	private SoftwareRasterizer context;
	private NativeModel fourthBufferB;

	final native void N(Model roModel, RenderSurface matrix, int[] buffer, int offset, int currentSceneVersion);

	final native boolean a(Model roModel, int x, int y, RenderSurface matrix, boolean prelocMap);

	final native void IA(DisplayTarget surf, int numCameraPairs, int xOffset, int yOffset, int clipLeft, int clipRight, int clipTop, int clipBottom);

	@Override
	protected final void finalize() {
		if (nativeid != 0L)
			CallbackQueue.submit((byte) 89, this);
	}

	final native void ma(SceneRenderer sceneRenderer, int workStart, int workEnd);

	final native void o(Model first, Model second, int palette, int blendValue, int blendAmount, boolean independentShadows);

	private final native void ja();

	private final native void Q();

	final native void w(Model roModel, RenderSurface matrix, int[] buffer, int offset);

	final native void v(DisplayTarget surf, Model[] models, RenderSurface matrix, int[] xPos, int xPosStart, int[] yPos, int[] zPos, int[] scale, short[] tile, byte[] level, int cycle, int[] current);

	final native void n(DisplayTarget surf, Model[] models, RenderSurface matrix, int[] positions, int start, int count);

	/**
	 * Records the calling thread, then calls Q; unbindThread is its counterpart and clears the
	 * field before calling ja.
	 */
	final void bindThread() {
		boundThread = Thread.currentThread();
		Q();
	}

	final native void WA(DisplayTarget surf, int[] xPos, int[] yPos, int[] yaw, short[] size, int count);

	final native void J(SceneRenderer sceneRenderer, int startZone, int endZone, int cullDepth, int minCellX, int maxCellX, int minCellZ, int maxCellZ, boolean[][] secondaryVisibility);

	@Override
	public final native void H(boolean deferCobjLookup);

	final native void m(DisplayTarget surf, Model model, RenderSurface matrix, int[] xPos, int xPosStart, int[] yPos, int[] zPos, int[] scale, short[] tile, byte[] level, int cycle, int[] current);

	final void unbindThread() {
		boundThread = null;
		ja();
	}

	/**
	 * Modes 1 to 5 reuse that mode's pair, so another call with the same mode returns the same
	 * second buffer object. Any other mode makes one fresh NativeModel used as both first and
	 * second, and only mode 0 passes false as L's fourth argument.
	 */
	final Model selectBuffer(NativeModel model, byte mode, int bufferIndex, boolean flag) {
		NativeModel first;
		NativeModel second;
		if (mode == 1) {
			first = primaryBufferA;
			second = primaryBufferB;
		} else if (mode == 2) {
			first = secondBufferA;
			second = secondBufferB;
		} else if (mode == 3) {
			first = thirdBufferA;
			second = thirdBufferB;
		} else if (mode == 4) {
			first = fourthBufferA;
			second = fourthBufferB;
		} else if (mode == 5) {
			first = fifthBufferA;
			second = fifthBufferB;
		} else
			first = second = new NativeModel(context);
		model.L(second, first, bufferIndex, mode != 0, flag);
		// The returned buffer takes the source's pathSteps and blendStates after L has run.
		second.pathSteps = model.pathSteps;
		second.blendStates = model.blendStates;
		return second;
	}

	final native void JA(Model roModel, int[] buffer, RenderSurface matrix);

	private final native void QA(SoftwareRasterizer context, int width, int height);

	/**
	 * All ten buffers are created on the same context before QA receives the context and size.
	 */
	t(SoftwareRasterizer context, int w, int h) {
		this.context = context;
		primaryBufferB = new NativeModel(this.context);
		secondBufferB = new NativeModel(this.context);
		thirdBufferB = new NativeModel(this.context);
		fourthBufferB = new NativeModel(this.context);
		fifthBufferB = new NativeModel(this.context);
		primaryBufferA = new NativeModel(this.context);
		secondBufferA = new NativeModel(this.context);
		thirdBufferA = new NativeModel(this.context);
		fourthBufferA = new NativeModel(this.context);
		fifthBufferA = new NativeModel(this.context);
		QA(context, w, h);
	}
}
