/*
 * Manages one GL buffer object, with a heap-memory fallback for toolkits that lack VBO support.
 * The glName field holds the mode: -1 before createBuffer runs, 0 when the display has no VBOs and
 * a NativeHeapBuffer holds the data, and a positive GL name otherwise. resize and upload
 * reallocate storage only when the requested size exceeds capacity, and they keep the display's
 * bufferMemoryUsed total in step. map and flush bracket one write session, whose kind is kept in
 * mapState. The static loadEntries method builds the loaded font entries from IdTables.ids.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Source;
import jaclib.memory.heap.NativeHeapBuffer;

import jaggl.MapBuffer;
import jaggl.OpenGL;

abstract class GlBufferObject implements BufferHandle {
	/**
	 * The call counters are static, so they count calls across every instance and subclass.
	 */
	static int mapCount = 0;
	private boolean dynamic;
	private int target;
	// 0: not mapped, 1: staged in the toolkit's heap buffer, 2: mapped or client-side memory
	private int mapState = 0;
	private int capacity;
	private NativeHeapBuffer heapBuffer;
	private int glName = -1;
	private GlToolkit display;
	/**
	 * After any resize or upload this is at most capacity, and map and flush use it as the
	 * transfer length.
	 */
	private int writtenSize;
	static int sizeCount = 0;
	static int heapAddressCount = 0;
	static int flushCount = 0;
	static int releaseCount = 0;
	static short[] shortTable = new short[] { (short) 6798, (short) 8741, (short) 25238, (short) 4626, (short) 4550 };
	static int finalizeCount = 0;
	static int bindCount = 0;
	static int resizeCount = 0;
	static int uploadCount = 0;
	static int loadCount = 0;
	static int createCount = 0;
	static BufferPool bufferPool = new BufferPool();

	@Override
	public int getSize(byte dummy) {
		if (dummy != 54)
			this.resize(17, -48);
		sizeCount++;
		return this.writtenSize;
	}

	void resize(int newSize, int dummy) {
		// Storage only grows. With capacity 100, resize(60) just sets writtenSize to 60, while
		// resize(150) reallocates and adds 150 - 100 = 50 to bufferMemoryUsed.
		if (this.capacity < newSize) {
			this.createBuffer((byte) -67);
			if (glName > 0) {
				OpenGL.glBindBufferARB(this.target, glName);
				// Passing null data gives new uninitialised storage of newSize bytes, so the
				// buffer's earlier contents are not kept.
				OpenGL.glBufferDataARBub(this.target, newSize, null, 0, this.dynamic ? 35040 : 35044);
				this.display.bufferMemoryUsed += -this.capacity + newSize;
			} else
				this.heapBuffer = this.display.allocateHeapBuffer(false, newSize, 1);
			this.capacity = newSize;
		}
		if (dummy != 30419)
			this.resize(-1, -96);
		resizeCount++;
		this.writtenSize = newSize;
	}

	final boolean upload(int newSize, Source source, byte dummy) {
		uploadCount++;
		if (dummy >= -79)
			this.getSize((byte) 98);
		// A larger size reallocates and fills the storage from the source in one call; otherwise
		// the existing storage is overwritten from offset 0 and keeps its capacity.
		if (this.capacity < newSize) {
			this.createBuffer((byte) -120);
			// Heap-mode objects (glName 0) cannot take an upload and throw, both here and in the
			// matching branch below.
			if (this.glName > 0) {
				OpenGL.glBindBufferARB(this.target, this.glName);
				OpenGL.glBufferDataARBa(this.target, newSize, source.getAddress(), this.dynamic ? 35040 : 35044);
				this.display.bufferMemoryUsed += -this.capacity + newSize;
				this.capacity = newSize;
			} else
				throw new RuntimeException("ARGH!");
		} else if (this.glName > 0) {
			OpenGL.glBindBufferARB(this.target, this.glName);
			OpenGL.glBufferSubDataARBa(this.target, 0, newSize, source.getAddress());
			// The storage keeps its capacity, so the memory total does not change.
		} else
			throw new RuntimeException("ARGH!");
		this.writtenSize = newSize;
		return true;
	}

	void deleteBuffer(byte dummy) {
		if (dummy == 33) {
			if (this.glName > 0) {
				this.display.freeBuffer(this.glName, (byte) -127, this.capacity);
				// Resetting to -1 lets a later createBuffer generate a fresh name instead of
				// reusing the released one.
				this.glName = -1;
			}
			releaseCount++;
		}
	}

	final void bind(int dummy) {
		if (dummy > -114)
			this.dynamic = true;
		// In heap mode there is no GL name to bind, so the call only counts.
		if (this.display.vboSupported)
			OpenGL.glBindBufferARB(this.target, this.glName);
		bindCount++;
	}

	/**
	 * Ends a map() session. State 1 copies writtenSize bytes from the shared staging buffer. State 2
	 * returns mapBuffer.b(). The heap fallback needs no copy. mapState always returns to 0.
	 */
	boolean flush(boolean dummy) {
		flushCount++;
		// The result is the argument, unless a state-2 GL session replaces it with mapBuffer.b().
		boolean canRebind = dummy;
		if (this.mapState != 0) {
			if (this.glName > 0) {
				OpenGL.glBindBufferARB(this.target, this.glName);
				if (this.mapState != 1) {
					canRebind = this.display.mapBuffer.b();
				} else
					OpenGL.glBufferSubDataARBa(this.target, 0, this.writtenSize, this.display.stagingBuffer.getAddress());
			}
			this.mapState = 0;
		}
		return canRebind;
	}

	Buffer map(boolean lazyCreate, byte dummy) {
		mapCount++;
		// A second map before flush skips this block and returns null.
		if (this.mapState == 0) {
			this.createBuffer((byte) -101);
			if (this.glName <= 0) {
				this.mapState = 2;
				return this.heapBuffer;
			}
			OpenGL.glBindBufferARB(this.target, this.glName);
			// lazyCreate first reallocates storage at full capacity, discarding the old contents.
			// It then hands out the shared staging buffer when that buffer's d value is at least
			// writtenSize, and flush later copies the staged data in.
			if (lazyCreate) {
				OpenGL.glBufferDataARBub(this.target, this.capacity, null, 0, this.dynamic ? 35040 : 35044);
				if (this.display.stagingBuffer.d >= this.writtenSize) {
					this.mapState = 1;
					return this.display.stagingBuffer;
				}
			}
			MapBuffer mapBuffer = this.display.mapBuffer;
			// The shared mapBuffer is used only when mapBuffer.a() is false and the mapping call
			// succeeds; otherwise mapState stays 0 and null is returned.
			if (!mapBuffer.a() && mapBuffer.a(this.target, this.writtenSize, 35001)) {
				this.mapState = 2;
				return mapBuffer;
			}
		}
		if (dummy != 67)
			this.resize(-37, -39);
		return null;
	}

	@Override
	protected final void finalize() throws Throwable {
		finalizeCount++;
		// Releases the GL name when the object is collected, passing the value that deleteBuffer
		// requires before it acts.
		this.deleteBuffer((byte) 33);
		super.finalize();
	}

	final long getHeapAddress(int dummy) {
		heapAddressCount++;
		if (dummy != 18456)
			this.deleteBuffer((byte) -9);
		// Only heap mode has an address to give; GL buffers and buffers not yet created return 0.
		if (this.glName == 0)
			return this.heapBuffer.getAddress();
		return 0L;
	}

	public static void clearCaches(int dummy) {
		if (dummy <= 74)
			loadEntries(false, null);
		shortTable = null;
		bufferPool = null;
	}

	/**
	 * Does anything only while glName is -1. GlIdBuffer.ids serves as the scratch array for
	 * glGenBuffersARB.
	 */
	private final void createBuffer(byte dummy) {
		createCount++;
		if (glName < 0) {
			if (dummy >= -60)
				this.target = 29;
			if (this.display.vboSupported) {
				OpenGL.glGenBuffersARB(1, GlIdBuffer.ids, 0);
				this.glName = GlIdBuffer.ids[0];
				OpenGL.glBindBufferARB(this.target, this.glName);
			} else
				this.glName = 0;
		}
	}

	/**
	 * Builds one entry per id in IdTables.ids, so target must be non-null unless that list is
	 * empty.
	 */
	final static void loadEntries(boolean dummy, DisplayTarget target) {
		loadCount++;
		LoadedEntryTable.entries = new LoadedEntry[IdTables.ids.length];
		for (int i = 0; i < IdTables.ids.length; i++) {
			int id = IdTables.ids[i];
			// Each id loads a model from ProcessState.fileStore and the sprites with the same id
			// from ConfigKeyTableG.fileStore, then turns them into a scene that is stored next to
			// the model.
			CameraMap model = ModelLoader.load(id, ProcessState.fileStore, (byte) 46);
			TextRenderer gfxModel = target.createScene(model, IndexedSprite.loadSprites(ConfigKeyTableG.fileStore, id), true);
			LoadedEntryTable.entries[i] = new LoadedEntry(gfxModel, model);
		}
		// IdTables.ids names p11_full, p12_full and b12_full (stage 4): the hitmark numbers, the
		// default and menu font, and the overhead text font with the metrics Npc measures it by.
		if (LoadedEntryTable.entries.length >= 3) {
			FrameState.hitmarkFont = LoadedEntryTable.entries[0].font;
			Fonts.defaultFont = LoadedEntryTable.entries[1].font;
			Fonts.menuFont = LoadedEntryTable.entries[1].metrics;
			OverheadFont.font = LoadedEntryTable.entries[2].font;
			Fonts.metrics = LoadedEntryTable.entries[2].metrics;
		}
		if (dummy)
			shortTable = null;
	}

	/**
	 * No GL object exists until the first resize, upload or map runs createBuffer.
	 */
	GlBufferObject(GlToolkit displayImpl, int target, boolean dynamic) {
		this.display = displayImpl;
		this.target = target;
		this.dynamic = dynamic;
	}
}
