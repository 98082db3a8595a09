/**
 * Returns decoded models by id, keeping them in a keyed table and reading their bytes from group
 * 35 of an opcode cache on a miss. Each access to the table or the opcode cache happens while
 * holding a lock on that object. Static helpers reset clipboard state and drop shared statics.
 */
final class ResourceCache {
	final void flushCache(int check) {
		synchronized (table) {
			if (check < 15) {
				table = null;
			}
			table.clear(true);
		}
		flushCacheCallCount++ ;
	}

	final void removeFromCache(int code, int key) {
		removeFromCacheCallCount++ ;
		synchronized (table) {
			if (code == -31159) {
				table.trim(key, 14583);
			}
		}
	}

	final CachedModel2 loadModel(int check, int modelId) {
		loadModelCallCount++ ;
		CachedModel2 model;
		synchronized (table) {
			model = (CachedModel2) table.get(modelId, -124);
		}
		// The table lock is released before decoding, so two threads missing on the same id can
		// each decode a model and both put it.
		if (model != null) {
			return (model);
		}
		byte[] data;
		synchronized (opcodeCache) {
			data = opcodeCache.getFile(35, modelId);
		}
		model = new CachedModel2();
		// With no file data the model is left undecoded but is still finalized and stored, so
		// later calls for that id take it from the table while it stays there.
		if (data != null) {
			model.decode(5, new StreamBuffer(data));
		}
		model.finalizeLabel(false);
		if (check != 64) {
			releaseCache(59);
		}
		synchronized (table) {
			table.put(modelId, true, model);
		}
		return (model);
	}

	final void releaseCache(int check) {
		synchronized (table) {
			table.clear(false);
		}
		if (check != 64) {
			table = null;
		}
		releaseCacheCallCount++ ;
	}

	static final void resetClipboard(int code) {
		// Only code 31 clears the clipboard, marks it inactive and clears key events; any other
		// code does nothing, not even count the call.
		if (code == 31) {
			resetClipboardCallCount++ ;
			ClipboardHolder.clipboard = null;
			ClipboardState.active = false;
			ClearKeyEvents.clear((byte) 116);
		}
	}

	ResourceCache(CacheEntry entry, int tag, OpcodeCache cache) {
		opcodeCache = cache;
		if (opcodeCache != null) {
			// Loads group 35 up front, the same group loadModel reads its files from.
			opcodeCache.loadGroup(35, 0);
		}
	}

	public static void releaseStatics(int check) {
		chatState = null;
		stringCache = null;
		// chatState and stringCache are dropped on every call; outgoingPacket only with 19775.
		if (check == 19775) {
			outgoingPacket = null;
		}
	}

	private KeyedCache table = new KeyedCache(64);
	private OpcodeCache opcodeCache;
	static int resetClipboardCallCount = 0;
	static int flushCacheCallCount = 0;
	static int removeFromCacheCallCount = 0;
	static int loadModelCallCount = 0;
	static int releaseCacheCallCount = 0;
	static OutgoingPacket outgoingPacket = new OutgoingPacket(31, 2);
	static ChatState3 chatState;
	static String[] stringCache = new String[200];
	static byte unusedByte;
}
