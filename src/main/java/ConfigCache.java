/*
 * Serves decoded ComponentRegistry definitions by int key. loadDefinition looks in a 64-slot
 * KeyedCache first; on a miss it reads a file from the archive passed first to the constructor,
 * decodes it if one exists, and caches the result even when no file was found. Every use of cache
 * or smallCache is made while holding that cache object's lock, so a lookup never interleaves with
 * a trim or clear. The static helpers stand apart: one polls an asynchronous launch request, and
 * another builds an id/count table from an archive entry's files.
 */
import java.applet.Applet;
import java.awt.Frame;

final class ConfigCache {
	/**
	 * Decoded definitions keyed by the int passed to loadDefinition; the object is also the lock
	 * guarding its own use.
	 */
	private KeyedCache cache = new KeyedCache(64);
	KeyedCache smallCache = new KeyedCache(30);
	int capacity;
	OpcodeCache fallbackCache;
	static int retryDelay = 0;
	private OpcodeCache opcodeCache;
	static Applet applet;
	static int capacityChangeCount = 0;
	static int waitCount = 0;
	static int spareCounter = 0;
	static int removeCount = 0;
	static int flushCount = 0;
	static int clearCount = 0;
	static int findCount = 0;
	static int loadCount = 0;

	public static void clearApplet(byte check) {
		applet = null;
		if (check > -87) {
			applet = null;
		}

	}

	final ComponentRegistry loadDefinition(int key, byte check) {
		++loadCount;
		ComponentRegistry componentRegistry;
		synchronized (cache) {
			componentRegistry = (ComponentRegistry) cache.get(key, -126);
		}

		if (componentRegistry != null) {
			return componentRegistry;
		} else {
			byte[] fileData;
			synchronized (opcodeCache) {
				// The key is split into the two archive coordinates by the helper calls, and the
				// read happens while holding the archive's lock.
				fileData = this.opcodeCache.getFile(ArchiveKeyMath.upperByteOf(29, key), ArchiveFileMath.toUnsignedByte(16383, key));
			}

			// A registry is built and cached even when the archive has no file, so later calls for
			// a missing key skip the archive read and get an undecoded registry.
			componentRegistry = new ComponentRegistry();
			componentRegistry.configCache = this;
			componentRegistry.cacheKey = key;
			if (fileData != null) {
				StreamBuffer buffer = new StreamBuffer(fileData);
				componentRegistry.readDefinition((byte) -119, buffer);
			}

			synchronized (cache) {
				cache.put(key, true, componentRegistry);
			}

			int unused = 64 % ((46 - check) / 52);
			return componentRegistry;
		}
	}

	/**
	 * Trims key from the main cache every time, and from smallCache only when mode is 0; in that
	 * case both trims receive 14583.
	 */
	final void removeDefinition(int mode, int key) {
		++removeCount;
		synchronized (cache) {
			cache.trim(key, mode + 14583);
		}

		if (mode == 0) {
			synchronized (smallCache) {
				smallCache.trim(key, mode + 14583);
			}
		}

	}

	final void flushCaches(byte check) {
		synchronized (cache) {
			cache.clear(true);
		}

		++flushCount;
		synchronized (smallCache) {
			if (check != 104) {
				smallCache = null;
			}

			smallCache.clear(true);
		}
	}

	/**
	 * Launches a request and checks its state every 10 ms while it is 0. On state 1 it hides and
	 * disposes the frame and stops; on any other state it waits 100 ms and launches again.
	 */
	static final void runUntilDone(ClientInfo client, Frame frame, int check) {
		++waitCount;

		while (true) {
			AsyncRequest asyncRequest = client.launch(frame, 26420);

			// Poll until the request leaves its pending state
			while (asyncRequest.state == 0) {
				ItemDefinition.sleep(-1, 10L);
			}

			if (asyncRequest.state == 1) {
				frame.setVisible(false);
				frame.dispose();
				if (check <= 26) {
					runUntilDone((ClientInfo) null, (Frame) null, -92);
				}

				break;
			}

			ItemDefinition.sleep(-1, 100L);
		}

	}

	/**
	 * Soft-flushes the main cache every time, and smallCache only when mode is 64.
	 */
	final void clearSoftCache(int mode) {
		synchronized (cache) {
			cache.flushSoft(false);
		}

		++clearCount;
		synchronized (smallCache) {
			if (mode == 64) {
				smallCache.flushSoft(false);
			}

		}
	}

	/**
	 * Returns an empty table when the name has no id. Otherwise it reads one file per entry id,
	 * each holding an int id, an unsigned short count and a kind byte. Entries of kind 1 are
	 * dropped unless includeHidden is set. For example, three files of kinds 0, 1 and 2 give size
	 * 2, holding the first and third.
	 */
	static final ChatCounterAlt loadEntryTable(String name, boolean includeHidden, byte check, OpcodeCache archive) {
		++findCount;
		int entryId = archive.getFileId(name, (byte) -105);
		if (entryId == -1) {
			return new ChatCounterAlt(0);
		} else {
			if (check != -75) {
				loadEntryTable((String) null, false, (byte) -45, (OpcodeCache) null);
			}

			int[] fileIds = archive.getEntryIds((byte) -32, entryId);
			ChatCounterAlt table = new ChatCounterAlt(fileIds.length);
			int index = 0;
			int fileIndex = 0;

			// Each pass either fills a slot or shrinks size, so exactly fileIds.length files are
			// read.
			while (index < table.size) {
				StreamBuffer buffer = new StreamBuffer(archive.getFile(entryId, fileIds[fileIndex++]));
				int id = buffer.readInt();
				int count = buffer.readUnsignedShort();
				int kind = buffer.readUnsignedByte();
				if (includeHidden || kind != 1) {
					table.ids[index] = id;
					table.counts[index] = count;
					++index;
				} else {
					table.size--;
				}
			}

			return table;
		}
	}

	/**
	 * retryDelay is static, so setting it to 100 here affects every instance.
	 */
	final void setCapacity(int capacity, boolean keepRetryDelay) {
		++capacityChangeCount;
		this.capacity = capacity;
		synchronized (smallCache) {
			if (!keepRetryDelay) {
				retryDelay = 100;
			}

			smallCache.flushSoft(false);
		}
	}

	ConfigCache(CacheEntry config, int mode, OpcodeCache archive1, OpcodeCache archive2) {
		this.fallbackCache = archive2;
		this.opcodeCache = archive1;
		// The last group index is the count minus one; for example, a count of 10 loads group 9 up
		// front.
		int lastIndex = this.opcodeCache.getGroupCount((byte) 104) - 1;
		this.opcodeCache.loadGroup(lastIndex, 0);
	}
}
