import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * Supplies one cache index's packed reference table and groups: from the disk cache when the
 * copy there matches the checksum table (CRC, and the 2-byte version trailer of a group), else
 * from the server over the file-request connection, writing what arrives to disk.
 */
final class IndexProvider {
	private final int index;
	private final int tableCrc;
	private final TileBoundsX worker;
	private final FileCache masterCache;
	private final FileCache cache;
	private final boolean lowPriority;
	/**
	 * Set only once the table's CRC has matched tableCrc.
	 */
	private byte[] table;
	private FileRequest tableRequest;
	/**
	 * A pending fetch per group. The entry is removed once its data has been taken.
	 */
	private final HashMap<Integer, FileRequest> requests = new HashMap<Integer, FileRequest>();
	/** Reference table CRCs and versions, set by the archive index once it has decoded the table. */
	int[] groupCrcs;
	int[] groupVersions;

	IndexProvider(int index, int tableCrc, TileBoundsX worker, FileCache masterCache, FileCache cache, boolean lowPriority) {
		this.index = index;
		this.tableCrc = tableCrc;
		this.worker = worker;
		this.masterCache = masterCache;
		this.cache = cache;
		this.lowPriority = lowPriority;
	}

	/**
	 * CRC-32 of the first length bytes, as a signed int so it compares with the table's ints.
	 */
	static int crc(byte[] data, int length) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, length);
		return (int) crc.getValue();
	}

	/** The reference table's CRC in the checksum table. */
	final int getTableCrc() {
		return tableCrc;
	}

	/** The packed reference table, or null while it is still being fetched. */
	final byte[] getTable() {
		if (table != null)
			return table;
		if (tableRequest == null) {
			// The reference table of this index is stored as file number index in masterCache.
			byte[] data = masterCache == null ? null : masterCache.readFile((byte) 21, index);
			if (data != null && crc(data, data.length) == tableCrc) {
				table = data;
				return table;
			}
			if (worker == null || worker.isLoadComplete(6))
				return null;
			// The table is fetched as file index of archive 255, at priority.
			tableRequest = worker.enqueueFileRequest(255, index, true, (byte) 0, 0);
			return null;
		}
		if (tableRequest.awaiting)
			return null;
		byte[] data = tableRequest.data.buffer;
		// Cleared first, so a rejected table leads to a new request on the next call.
		tableRequest = null;
		// A table whose CRC differs from the checksum table's is asked for again.
		if (crc(data, data.length) != tableCrc)
			return null;
		// Written to disk only after its CRC has matched.
		if (masterCache != null)
			masterCache.writeFile(true, data, data.length, index);
		table = data;
		return table;
	}

	/** Percent of the reference table received: what ScoreTable.scores reports per index. */
	final int getValue(byte guard) {
		if (table != null)
			return 100;
		// getTable may start the fetch, so polling progress also drives loading.
		if (getTable() != null)
			return 100;
		// Capped at 99, so 100 means the table has arrived and been verified.
		return tableRequest == null ? 0 : Math.min(99, tableRequest.getProgress());
	}

	/**
	 * The packed container of group, or null while it is fetched. The disk copy carries the
	 * group's version in its last two bytes; a copy with the wrong version or CRC is replaced.
	 */
	final byte[] getGroup(int group, boolean urgent) {
		// Returns null until the archive index has set groupCrcs, and also for out-of-range
		// groups.
		if (groupCrcs == null || group < 0 || group >= groupCrcs.length)
			return null;
		FileRequest request = requests.get(group);
		if (request == null) {
			byte[] data = cache == null ? null : cache.readFile((byte) 21, group);
			// More than 2 bytes are needed: the packed data plus the 2-byte version trailer.
			if (data != null && data.length > 2) {
				int length = data.length - 2;
				// The trailer is big-endian. For example, bytes 0x01 0x2C give version 300.
				int version = (data[length] & 0xff) << 8 | data[length + 1] & 0xff;
				// Only the low 16 bits are compared, since the trailer holds 16. Version 65836
				// matches a trailer of 300.
				if (version == (groupVersions[group] & 0xffff) && crc(data, length) == groupCrcs[group]) {
					// Returned without the trailer.
					byte[] packed = new byte[length];
					System.arraycopy(data, 0, packed, 0, length);
					return packed;
				}
			}
			if (worker == null)
				return null;
			// urgent counts only when the index is not lowPriority.
			boolean priority = urgent && !lowPriority;
			if (priority ? worker.isLoadComplete(6) : worker.isReady((byte) -100))
				return null;
			// Later calls poll this request until it stops awaiting.
			requests.put(group, worker.enqueueFileRequest(index, group, priority, (byte) 2, 0));
			return null;
		}
		if (request.awaiting)
			return null;
		// Removed before the CRC check, so a bad copy is requested again on the next call.
		requests.remove(group);
		byte[] data = request.data.buffer;
		// The last two bytes lie outside the CRC. They are replaced with the expected version
		// before the disk write, so the copy passes the check when read back.
		int length = data.length - 2;
		if (crc(data, length) != groupCrcs[group])
			return null;
		// High byte first, matching the read of the trailer.
		data[length] = (byte) (groupVersions[group] >> 8);
		data[length + 1] = (byte) groupVersions[group];
		if (cache != null)
			cache.writeFile(true, data, data.length, group);
		byte[] packed = new byte[length];
		System.arraycopy(data, 0, packed, 0, length);
		return packed;
	}

	/** Percent of group received while it is being fetched. */
	final int getGroupProgress(int group) {
		FileRequest request = requests.get(group);
		// 0 both when no fetch was started and after one has been taken.
		return request == null ? 0 : Math.min(99, request.getProgress());
	}
}
