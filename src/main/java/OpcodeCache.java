import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.zip.GZIPInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * One cache index (archive): its reference table lists the groups (ids, optional name hashes,
 * CRC, version, file ids) and each group unpacks into its files. Groups come from the
 * IndexProvider (disk cache or server). readMode: 0 keeps unpacked files, 1 drops them once a
 * group's only file is read, 2 drops every file once read.
 */
final class OpcodeCache {
	private final IndexProvider provider;
	/**
	 * When false, a group's packed bytes are dropped once it is unpacked.
	 */
	private final boolean keepPacked;
	int readMode;
	private int groupCount;
	private int[] groupIds;
	private int[] groupNameHashes;
	private int[] groupCrcs;
	private int[] groupVersions;
	private int[] fileCounts;
	private int[][] fileIds;
	private int[][] fileNameHashes;
	private int[] groupSizes;
	private Object[] packed;
	/**
	 * Indexed by group id, then by file id. Null means not unpacked.
	 */
	private Object[][] files;
	// Shared client state kept here by its users: music looping, last URL opened, viewport flag.
	static boolean loopMusic;
	static String pendingUrl;
	static boolean viewportFlag;
	/** Archives fetching all their groups in the background, and this one's place and queue. */
	private static final java.util.ArrayList<OpcodeCache> prefetching = new java.util.ArrayList<OpcodeCache>();
	/**
	 * Kept between cycles, so prefetching resumes at the group it stopped on.
	 */
	private int prefetchCursor = 0;
	private boolean prefetchUrgent;

	OpcodeCache(IndexProvider provider, boolean keepPacked, int readMode) {
		this.provider = provider;
		this.keepPacked = keepPacked;
		this.readMode = readMode;
	}

	/**
	 * Unpacks a container: compression (0 none, 1 bzip2, 2 gzip), packed length, for compressed
	 * data the unpacked length, then the data.
	 */
	static final byte[] unpackContainer(byte[] container) {
		StreamBuffer buffer = new StreamBuffer(container);
		int compression = buffer.readUnsignedByte();
		// Header is 1 byte of compression plus 4 bytes of length. Compressed data adds 4 more
		// bytes, so it starts at offset 9.
		int length = buffer.readInt();
		if (length < 0 || length > container.length - 5)
			throw new RuntimeException("bad container length " + length);
		if (compression == 0) {
			// Uncompressed data follows the 5-byte header directly.
			byte[] data = new byte[length];
			System.arraycopy(container, 5, data, 0, length);
			return data;
		}
		int unpackedLength = buffer.readInt();
		if (unpackedLength < 0)
			throw new RuntimeException("bad unpacked length " + unpackedLength);
		byte[] data = new byte[unpackedLength];
		try {
			InputStream in;
			ByteArrayInputStream packed = new ByteArrayInputStream(container, 9, length);
			if (compression == 1) // the stream lacks the 4-byte "BZh1" header
				in = new BZip2CompressorInputStream(new SequenceInputStream(new ByteArrayInputStream(new byte[] {'B', 'Z', 'h', '1'}), packed));
			else if (compression == 2)
				in = new GZIPInputStream(packed);
			else
				throw new RuntimeException("unknown compression " + compression);
			// read may return fewer bytes than asked for, so it loops until unpackedLength bytes
			// are in. Extra bytes in the stream are ignored.
			int read = 0;
			while (read < unpackedLength) {
				int n = in.read(data, read, unpackedLength - read);
				if (n < 0)
					throw new IOException("container ends early");
				read += n;
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return data;
	}

	/** Decodes the reference table once the provider has it; true when it is loaded. */
	private final synchronized boolean loadTable() {
		// groupIds is set last, so it marks a fully decoded table.
		if (groupIds != null)
			return true;
		byte[] container = provider.getTable();
		if (container == null)
			return false;
		StreamBuffer table = new StreamBuffer(unpackContainer(container));
		int protocol = table.readUnsignedByte();
		if (protocol < 5 || protocol > 6)
			throw new RuntimeException("reference table protocol " + protocol);
		// Protocol 6 adds a 4-byte field here, which is skipped.
		if (protocol >= 6)
			table.readInt();
		boolean named = (table.readUnsignedByte() & 1) != 0;
		int count = table.readUnsignedShort();
		int[] ids = new int[count];
		int last = -1;
		// Ids are delta-coded. Deltas 0, 3, 1 give ids 0, 3, 4, and the arrays get size 5. Gaps
		// keep null fileIds, so validGroup rejects them.
		for (int i = 0, id = 0; i < count; i++) {
			id += table.readUnsignedShort();
			ids[i] = id;
			if (id > last)
				last = id;
		}
		int size = last + 1;
		groupSizes = new int[size];
		groupCrcs = new int[size];
		groupVersions = new int[size];
		fileCounts = new int[size];
		fileIds = new int[size][];
		// The fields follow in fixed order: name hashes, CRCs, versions, file counts, file ids,
		// file name hashes. Reading out of order misreads every later field.
		if (named) {
			groupNameHashes = new int[size];
			// Gap ids never match, since name lookups walk only groupIds.
			java.util.Arrays.fill(groupNameHashes, -1);
			for (int i = 0; i < count; i++)
				groupNameHashes[ids[i]] = table.readInt();
		}
		for (int i = 0; i < count; i++)
			groupCrcs[ids[i]] = table.readInt();
		for (int i = 0; i < count; i++)
			groupVersions[ids[i]] = table.readInt();
		for (int i = 0; i < count; i++)
			groupSizes[ids[i]] = table.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			int group = ids[i];
			int[] list = new int[groupSizes[group]];
			int maxFile = -1;
			for (int f = 0, file = 0; f < list.length; f++) {
				file += table.readUnsignedShort();
				list[f] = file;
				if (file > maxFile)
					maxFile = file;
			}
			fileIds[group] = list;
			// fileCounts is the largest file id plus 1, not the number of files. Arrays indexed by
			// file id need that size.
			fileCounts[group] = maxFile + 1;
		}
		if (named) {
			fileNameHashes = new int[size][];
			for (int i = 0; i < count; i++) {
				int group = ids[i];
				fileNameHashes[group] = new int[fileCounts[group]];
				java.util.Arrays.fill(fileNameHashes[group], -1);
				for (int f = 0; f < fileIds[group].length; f++)
					fileNameHashes[group][fileIds[group][f]] = table.readInt();
			}
		}
		packed = new Object[size];
		files = new Object[size][];
		groupCount = size;
		provider.groupCrcs = groupCrcs;
		provider.groupVersions = groupVersions;
		groupIds = ids;
		return true;
	}

	private final boolean validGroup(int group) {
		return loadTable() && group >= 0 && group < groupCount && fileIds[group] != null;
	}

	/** Fetches group's packed data unless its files are all unpacked; true once it is in memory. */
	private final synchronized boolean fetchGroup(int group, boolean urgent) {
		if (!validGroup(group))
			return false;
		// Either the packed bytes or every listed file is enough to count as on hand.
		if (packed[group] != null || files[group] != null && filesLoaded(group))
			return true;
		return fetchGroupData(group, urgent);
	}

	private final boolean fetchGroupData(int group, boolean urgent) {
		byte[] data = provider.getGroup(group, urgent);
		if (data == null)
			return false;
		packed[group] = data;
		return true;
	}

	private final boolean filesLoaded(int group) {
		for (int id : fileIds[group])
			if (files[group][id] == null)
				return false;
		return true;
	}

	/** Splits group's data into its files: the trailer gives chunk count and per-chunk file sizes. */
	private final synchronized boolean unpackGroup(int group) {
		if (!validGroup(group))
			return false;
		if (files[group] != null && filesLoaded(group))
			return true;
		if (packed[group] == null && !fetchGroupData(group, true))
			return false;
		// Files already unpacked stay; the unpack below refills every listed slot.
		if (files[group] == null)
			files[group] = new Object[fileCounts[group]];
		byte[] data = unpackContainer((byte[]) packed[group]);
		int[] ids = fileIds[group];
		// A single-file group is the whole container, with no trailer.
		if (ids.length == 1) {
			files[group][ids[0]] = data;
		} else {
			// The last byte is the chunk count. Before it come chunks times files 4-byte sizes,
			// delta-coded within each chunk. For 2 files and 1 chunk, ints 10 and -4 give sizes 10
			// and 6, and the trailer starts at length - 9.
			int chunks = data[data.length - 1] & 0xff;
			int trailer = data.length - 1 - chunks * ids.length * 4;
			StreamBuffer sizes = new StreamBuffer(data);
			sizes.position = trailer;
			int[] lengths = new int[ids.length];
			// First pass totals each file's length across chunks so the arrays can be made once.
			for (int c = 0; c < chunks; c++)
				for (int f = 0, size = 0; f < ids.length; f++) {
					size += sizes.readInt();
					lengths[f] += size;
				}
			byte[][] out = new byte[ids.length][];
			for (int f = 0; f < ids.length; f++)
				out[f] = new byte[lengths[f]];
			int[] written = new int[ids.length];
			sizes.position = trailer;
			int offset = 0;
			// Second pass copies. Chunk c holds one piece of each file in file order.
			for (int c = 0; c < chunks; c++)
				for (int f = 0, size = 0; f < ids.length; f++) {
					size += sizes.readInt();
					System.arraycopy(data, offset, out[f], written[f], size);
					written[f] += size;
					offset += size;
				}
			for (int f = 0; f < ids.length; f++)
				files[group][ids[f]] = out[f];
		}
		if (!keepPacked)
			packed[group] = null;
		return true;
	}

	/** File of group, or null while its group is still being fetched (or it does not exist). */
	final synchronized byte[] getFile(int group, int file) {
		// Ids below fileCounts that are not listed give null even after unpacking.
		if (!validGroup(group) || file < 0 || file >= fileCounts[group])
			return null;
		if ((files[group] == null || files[group][file] == null) && !unpackGroup(group))
			return null;
		byte[] data = (byte[]) files[group][file];
		// Mode 1 drops the group only when its one file is read. Mode 2 clears just the file it
		// returns.
		if (data != null && (readMode == 2 || readMode == 1 && fileIds[group].length == 1)) {
			files[group][file] = null;
			if (readMode == 1)
				files[group] = null;
		}
		return data;
	}

	/** True once every group is on hand, asking for those that are not. */
	final boolean isReady(int guard) {
		if (!loadTable())
			return false;
		boolean ready = true;
		// Every group is asked for even after a miss, so all requests go out in one call.
		for (int group : groupIds)
			if (!fetchGroup(group, false))
				ready = false;
		return ready;
	}

	/** Percent of the groups on hand (0 until the reference table is). */
	final int getProgress(int guard) {
		if (!loadTable())
			return 0;
		if (groupIds.length == 0)
			return 100;
		// Counts groups in memory, packed or unpacked. 3 of 8 gives 37.
		return getLoadedCount((byte) 0) * 100 / groupIds.length;
	}

	/** Number of groups, or of files when the archive holds a single group. */
	final int getEntryCount(boolean flat) {
		if (!loadTable())
			return -1;
		// A single-group archive counts its files; flat is not used.
		return groupCount == 1 ? fileCounts[0] : groupCount;
	}

	/** Entry id of a flat archive: a file of its single group, else a group's only file. */
	final byte[] readEntry(byte guard, int id) {
		if (!loadTable())
			return null;
		return groupCount == 1 ? getFile(0, id) : getFile(id, 0);
	}

	final boolean isEntryReady(byte guard, int group, int file) {
		if (!validGroup(group) || file < 0 || file >= fileCounts[group])
			return false;
		// Packed bytes are enough here. Unpacking waits until getFile.
		return files[group] != null && files[group][file] != null || fetchGroup(group, true);
	}

	final int getGroupCount(byte guard) {
		return loadTable() ? groupCount : -1;
	}

	final int getFileCount(int group, int guard) {
		return validGroup(group) ? fileCounts[group] : 0;
	}

	/** Group whose name hashes like name, -1 if none. */
	final int getFileId(String name, byte guard) {
		if (!loadTable() || groupNameHashes == null)
			return -1;
		// Names are lower-cased before hashing, so lookups ignore case.
		int hash = StringHasher.hashString((byte) -120, name.toLowerCase());
		for (int group : groupIds)
			if (groupNameHashes[group] == hash)
				return group;
		return -1;
	}

	private final int fileIdByName(int group, String name) {
		if (!validGroup(group) || fileNameHashes == null)
			return -1;
		int hash = StringHasher.hashString((byte) -120, name.toLowerCase());
		for (int id : fileIds[group])
			if (fileNameHashes[group][id] == hash)
				return id;
		return -1;
	}

	/** True once group is on hand, asking for it if not. */
	final boolean hasGroup(int guard, int group) {
		return fetchGroup(group, true);
	}

	/** True once the named group is on hand. */
	final boolean hasGroup(int guard, String groupName) {
		int group = getFileId(groupName, (byte) 0);
		return group >= 0 && fetchGroup(group, true);
	}

	final int getGroupProgress(int guard, String groupName) {
		int group = getFileId(groupName, (byte) 0);
		if (group < 0)
			return 0;
		return fetchGroup(group, true) ? 100 : provider.getGroupProgress(group);
	}

	/** True once the named file of the named group is on hand. */
	final boolean hasFile(String groupName, int guard, String fileName) {
		int group = getFileId(groupName, (byte) 0);
		if (group < 0)
			return false;
		// An empty file name means file 0.
		int file = fileName.length() == 0 ? 0 : fileIdByName(group, fileName);
		return file >= 0 && isEntryReady((byte) 0, group, file);
	}

	final byte[] readFile(String groupName, String fileName, int guard) {
		int group = getFileId(groupName, (byte) 0);
		if (group < 0)
			return null;
		int file = fileName.length() == 0 ? 0 : fileIdByName(group, fileName);
		return file < 0 ? null : getFile(group, file);
	}

	/**
	 * Puts the archive on the background list: every cycle (prefetchStep) a few more of its
	 * groups are fetched into the disk cache, on the priority queue if urgent, until all are there.
	 */
	final void prefetch(boolean urgent, byte guard, boolean enable) {
		prefetchUrgent = urgent;
		// Adding an archive already on the list does nothing, so it is never listed twice.
		synchronized (prefetching) {
			if (!enable)
				prefetching.remove(this);
			else if (!prefetching.contains(this))
				prefetching.add(this);
		}
	}

	/** One background step for every archive on the prefetch list (TileBoundsX.keepConnected). */
	static final void prefetchStep() {
		synchronized (prefetching) {
			// Walks backwards so remove(i) does not skip the next entry.
			for (int i = prefetching.size() - 1; i >= 0; i--)
				if (prefetching.get(i).prefetchNext())
					prefetching.remove(i);
		}
	}

	/** Fetches groups in turn until one is still on its way; true once every group was on disk. */
	private final synchronized boolean prefetchNext() {
		if (!loadTable())
			return false;
		while (prefetchCursor < groupIds.length) {
			int group = groupIds[prefetchCursor];
			// Stops at the first group still on its way and starts there again next cycle.
			if (packed[group] == null && files[group] == null && provider.getGroup(group, prefetchUrgent) == null)
				return false;
			prefetchCursor++;
		}
		return true;
	}

	/** Drops group's data from memory; it is read again (from disk) when next asked for. */
	final synchronized void discard(int group, byte guard) {
		if (validGroup(group)) {
			// Clears both forms, so the next read has to fetch the group again.
			packed[group] = null;
			files[group] = null;
		}
	}

	/** Asks for group so it is on hand when read; true once it is. */
	final boolean loadGroup(int group, int guard) {
		return fetchGroup(group, true);
	}

	/** File ids of group (empty if it does not exist). */
	final int[] getEntryIds(byte guard, int group) {
		// A copy, so callers cannot change the table's own list.
		return validGroup(group) ? fileIds[group].clone() : new int[0];
	}

	/** True once entry id of a flat archive (see readEntry) is on hand. */
	final boolean isCached(byte guard, int id) {
		if (!loadTable())
			return false;
		return groupCount == 1 ? isEntryReady(guard, 0, id) : isEntryReady(guard, id, 0);
	}

	/** Text of the named file of the named group, e.g. a shader source; null while it loads. */
	final String loadSource(String groupName, String fileName, int guard) {
		byte[] data = readFile(groupName, fileName, guard);
		// ISO-8859-1 maps each byte to exactly one char.
		return data == null ? null : new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/** Groups in memory (packed or unpacked), for the cache line of the debug overlay. */
	final int getLoadedCount(byte guard) {
		if (!loadTable())
			return 0;
		int count = 0;
		for (int group : groupIds)
			if (packed[group] != null || files[group] != null)
				count++;
		return count;
	}

	/** Groups unpacked into their files. */
	final int getReadyCount(byte guard) {
		if (!loadTable())
			return 0;
		int count = 0;
		for (int group : groupIds)
			if (files[group] != null)
				count++;
		return count;
	}

	/** The reference table's CRC, sent at login so the server knows which cache the client has. */
	final int encode(boolean guard) {
		// guard is not used; the CRC comes from the provider as it is.
		return provider.getTableCrc();
	}
}
