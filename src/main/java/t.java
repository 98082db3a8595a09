/**
 * A nonzero nativeid means the native side is still allocated.
 */
final class t implements NativeResource {
	private j primaryBufferA;
	private j primaryBufferB;
	private j fourthBufferA;
	private j thirdBufferA;
	private j fifthBufferA;
	private j fifthBufferB;
	private j thirdBufferB;
	private j secondBufferB;
	long nativeid;
	Runnable boundThread;
	private j secondBufferA;
	private da context;
	private j fourthBufferB;

	final native void N(ba roModel, q matrix, int[] buffer, int offset, int currentSceneVersion);

	final native boolean a(ba roModel, int x, int y, q matrix, boolean prelocMap);

	final native void IA(oa surf, int numCameraPairs, int xOffset, int yOffset, int clipLeft, int clipRight, int clipTop, int clipBottom);

	@Override
	protected final void finalize() {
		if (nativeid != 0L)
			CallbackQueue.submit((byte) 89, this);
	}

	final native void ma(d sceneRenderer, int workStart, int workEnd);

	final native void o(ba first, ba second, int palette, int blendValue, int blendAmount, boolean independentShadows);

	private final native void ja();

	private final native void Q();

	final native void w(ba roModel, q matrix, int[] buffer, int offset);

	final native void v(oa surf, ba[] models, q matrix, int[] xPos, int xPosStart, int[] yPos, int[] zPos, int[] scale, short[] tile, byte[] level, int cycle, int[] current);

	final native void n(oa surf, ba[] models, q matrix, int[] positions, int start, int count);

	final void bindThread() {
		// The thread is recorded before the native bind, and cleared before the native unbind
		// below.
		boundThread = Thread.currentThread();
		Q();
	}

	final native void WA(oa surf, int[] xPos, int[] yPos, int[] yaw, short[] size, int count);

	final native void J(d sceneRenderer, int startZone, int endZone, int cullDepth, int minCellX, int maxCellX, int minCellZ, int maxCellZ, boolean[][] secondaryVisibility);

	@Override
	public final native void H(boolean deferCobjLookup);

	final native void m(oa surf, ba model, q matrix, int[] xPos, int xPosStart, int[] yPos, int[] zPos, int[] scale, short[] tile, byte[] level, int cycle, int[] current);

	final void unbindThread() {
		boundThread = null;
		ja();
	}

	/**
	 * Modes 1 to 5 reuse a fixed buffer pair per mode, so the returned buffer is overwritten by
	 * the next call with the same mode. Any other mode allocates one fresh j that serves as both
	 * first and second.
	 */
	final ba selectBuffer(j model, byte mode, int bufferIndex, boolean flag) {
		j first;
		j second;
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
			first = second = new j(context);
		model.L(second, first, bufferIndex, mode != 0, flag);
		// Attachments are shared by reference with the model.
		second.attachments = model.attachments;
		second.attachmentBindings = model.attachmentBindings;
		return second;
	}

	final native void JA(ba roModel, int[] buffer, q matrix);

	private final native void QA(da context, int width, int height);

	/**
	 * All ten buffers are created with the context before QA runs.
	 */
	t(da context, int w, int h) {
		this.context = context;
		primaryBufferB = new j(this.context);
		secondBufferB = new j(this.context);
		thirdBufferB = new j(this.context);
		fourthBufferB = new j(this.context);
		fifthBufferB = new j(this.context);
		primaryBufferA = new j(this.context);
		secondBufferA = new j(this.context);
		thirdBufferA = new j(this.context);
		fourthBufferA = new j(this.context);
		fifthBufferA = new j(this.context);
		QA(context, w, h);
	}
}
