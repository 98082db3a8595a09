/*
 * Index-buffer variant of GlBufferObject whose sizes are element counts scaled by the blend mode's
 * flags, constructed with target 34963. Its static helpers stand apart from the buffer: readRects
 * turns an async int result into rectangles, createNamedEntry builds a NamedResource by reflection
 * with a fallback class, and processPendingEntries settles or queues pending entries.
 */
import jaclib.memory.Buffer;

final class GlIndexBuffer extends GlBufferObject implements IndexBuffer {
	private BlendMode blendMode;
	static int formatCount = 0;
	static int mapCount2 = 0;
	static int pendingCount = 0;
	static int resizeCount2 = 0;
	static int sizeCount2 = 0;
	static Loader[] loaders = new Loader[6];
	static int readCount = 0;
	static int createCount2 = 0;
	static int releaseCount2 = 0;
	static int[] tempInts = new int[4];
	static int flushCount2 = 0;

	@Override
	public final int getSize(byte dummy) {
		if (dummy != 54)
			return 84;
		sizeCount2++;
		return super.getSize((byte) 54);
	}

	@Override
	public final BlendMode getFormat(byte dummy) {
		formatCount++;
		if (dummy > -33)
			this.resize(-61, 102);
		return this.blendMode;
	}

	@Override
	public final void resize(int newSize, int dummy) {
		resizeCount2++;
		// Counts become bytes by multiplication: with flags 2, resize(300) asks the base class for
		// 600.
		super.resize(newSize * this.blendMode.flags, dummy);
	}

	@Override
	public final void deleteBuffer(byte dummy) {
		super.deleteBuffer(dummy);
		releaseCount2++;
	}

	@Override
	public final Buffer map(boolean lazyCreate, byte dummy) {
		if (dummy != 67)
			readRects((byte) -68, null);
		mapCount2++;
		return super.map(lazyCreate, (byte) 67);
	}

	final static StatusIndex[] readRects(byte dummy, ClientInfo info) {
		readCount++;
		// An unloaded source, or a request that ends in state 2, yields an empty array rather than
		// null.
		if (!info.isLoaded(0))
			return new StatusIndex[0];
		AsyncRequest request = info.requestData(25 + dummy);
		if (dummy != -21)
			loaders = null;
		// wait until the request has finished
		while (request.state == 0)
			ItemDefinition.sleep(dummy + 20, 10L);
		if (request.state == 2)
			return new StatusIndex[0];
		int[] data = (int[]) request.result;
		// Four ints make one rectangle, so a 10-int result gives 10 >> 2 = 2 rectangles and the
		// last 2 ints are ignored.
		StatusIndex[] index = new StatusIndex[data.length >> 2];
		for (int i = 0; i < index.length; i++) {
			StatusIndex status = index[i] = new StatusIndex();
			status.x = data[i << 2];
			status.y = data[1 + (i << 2)];
			status.width = data[(i << 2) + 2];
			status.height = data[(i << 2) - -3];
		}
		return index;
	}

	@Override
	public final boolean flush(boolean dummy) {
		// With false the session is not ended, and mapState stays as it was.
		if (!dummy)
			return true;
		flushCount2++;
		return super.flush(true);
	}

	public static void clearTemps(byte dummy) {
		if (dummy == -52) {
			tempInts = null;
			loaders = null;
		}
	}

	final static NamedResource createNamedEntry(byte dummy, int id, String name) {
		createCount2++;
		NamedResource file;
		try {
			// Any failure, including a missing class or a failed cast, falls back to
			// FallbackNamedResource.
			file = (NamedResource) Class.forName("Class218_Sub1").newInstance();
		} catch (Throwable exception) {
			file = new FallbackNamedResource();
		}
		if (dummy != 108)
			tempInts = null;
		file.name = name;
		file.id = id;
		return file;
	}

	final static void processPendingEntries(boolean dummy) {
		for (int i = 0; i < FaceBuffer.entryCount; i++) {
			PendingEntry clear = NoiseTextureGenerator.pendingEntries[i];
			// Only state-3 entries change: without a node the value becomes Integer.MIN_VALUE,
			// otherwise the node is queued on RequestQueues.pending.
			if (clear.state == 3)
				if (clear.node == null)
					clear.value = Integer.MIN_VALUE;
				else
					RequestQueues.pending.addLast(clear.node, 31316);
		}
		if (!dummy)
			readRects((byte) 58, null);
		pendingCount++;
	}

	GlIndexBuffer(GlToolkit display, BlendMode mode, boolean dynamic) {
		super(display, 34963, dynamic);
		this.blendMode = mode;
	}
}
