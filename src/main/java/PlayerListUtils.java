/**
 * Static helpers for client lists and packets: filling bytes, allocating the parallel per-entry
 * int arrays, writing a length-prefixed compressed string, and a multi-mode comparator for config
 * entries. writeString can call sendMessage, which can in turn call allocateArrays.
 */
final class PlayerListUtils {
	static int compareCallCount = 0;
	static OutgoingPacket outgoingPacket = new OutgoingPacket(57, 11);
	static int notifyCallCount = 0;
	static ClientState clientState = new ClientState();
	static int allocCallCount = 0;
	static int fillCallCount = 0;
	
	static final void fillBytes(byte[] bytes, byte value, int _unused, int start, int length, int count) {
		fillCallCount++;
		// Sets positions start+count up to start+length-1 to 1, four bytes per pass and then the
		// remaining 0 to 3. For example, count 0 and length 7 write one block of four plus three
		// single bytes. value itself is not written; it only decides whether clientState is
		// cleared.
		if (count < length) {
			int off = start + count;
			int unaligned = -count + length >> 2;
			while (--unaligned >= 0) {
				bytes[off++] = 1;
				bytes[off++] = 1;
				bytes[off++] = 1;
				bytes[off++] = 1;
			}
			unaligned = -count + length & 3;
			if (value >= -29)
				clientState = null;
			while (--unaligned >= 0)
				bytes[off++] = 1;
		}
	}
	
	static int writeCallCount = 0;
	
	static final void allocateArrays(int size, boolean forced) {
		NpcList.npcFlags = new int[size];
		allocCallCount++;
		LocalEntity.entityIds = new int[size];
		ArchiveCache2.scratch = new int[size];
		ClientScript.scriptIds = new int[size];
		ScriptValues.bufferValues = new int[size];
		if (!forced)
			outgoingPacket = null;
	}
	
	static final int writeString(StreamBuffer buffer, String string, boolean unused) {
		writeCallCount++;
		int startPos = buffer.position;
		byte[] bytes = StringEncoder.encodeString(string, -126);
		// The length prefix goes before the Huffman-coded bytes, and position then moves by the
		// byte count the coder reports.
		buffer.writeSmart(bytes.length, (byte) -67);
		buffer.position += Texture.huffmanCoder.encode(0, bytes.length, buffer.position, 2068802211, bytes,
				buffer.buffer);
		if (!unused)
			sendMessage(null, true, false);
		// Returns every byte written, the prefix included.
		return -startPos + buffer.position;
	}
	
	public static void reset(boolean force) {
		clientState = null;
		outgoingPacket = null;
		if (!force)
			outgoingPacket = null;
	}
	
	static final int compareEntries(boolean dummy, int mode, ConfigEntry a, boolean reverse, ConfigEntry b) {
		compareCallCount++;
		if (mode == 1) {
			int orderB = b.order;
			int orderA = a.order;
			if (!reverse) {
				// ~orderB == 0 means orderB is -1. Outside reverse mode an unset order of -1
				// becomes 2001, so it compares above real orders, and each mode returns b minus a.
				if (~orderB == 0)
					orderB = 2001;
				if (orderA == -1)
					orderA = 2001;
			}
			return -orderA + orderB;
		}
		if (mode == 2)
			return GameUtils.compareIgnoreCase((b.getEntry(1).label), (ClientConstants2.language), (0),
					(a.getEntry(1).label));
		// 77 is returned only after modes 1 and 2 have been checked.
		if (dummy) {
			return 77;
		}
		if (mode == 3) {
			// Entries whose text is "-" sort before the others, or after them when reverse is set;
			// two "-" entries compare equal.
			if (!b.textValue.equals("-")) {
				if (a.textValue.equals("-")) {
					if (reverse)
						return 1;
					return -1;
				}
				return GameUtils.compareIgnoreCase(b.textValue, (ClientConstants2.language), 0, a.textValue);
			}
			if (a.textValue.equals("-"))
				return 0;
			if (reverse)
				return -1;
			return 1;
		}
		if (mode == 4) {
			// In modes 4 to 7, entries with the tested flag sort first; two flagged entries or two
			// unflagged entries compare equal.
			if (b.hasFlagA(-26022)) {
				if (a.hasFlagA(-26022))
					return 0;
				return 1;
			}
			if (a.hasFlagA(-26022))
				return -1;
			return 0;
		}
		if (mode == 5) {
			if (!b.hasFlagB(3)) {
				if (a.hasFlagB(3))
					return -1;
				return 0;
			}
			if (a.hasFlagB(3))
				return 0;
			return 1;
		}
		if (mode == 6) {
			if (b.hasFlagC((byte) -109)) {
				if (a.hasFlagC((byte) 106))
					return 0;
				return 1;
			}
			if (a.hasFlagC((byte) 85))
				return -1;
			return 0;
		}
		if (mode == 7) {
			if (b.hasFlagD((byte) 67)) {
				if (a.hasFlagD((byte) 105))
					return 0;
				return 1;
			}
			if (a.hasFlagD((byte) 102))
				return -1;
			return 0;
		}
		if (mode == 8) {
			int rankB = b.sortRank;
			int rankA = a.sortRank;
			if (reverse) {
				// With reverse set, a rank of 1000 counts as -1; without it, a rank of -1 counts
				// as 1000.
				if (rankB == 1000)
					rankB = -1;
				if (rankA == 1000)
					rankA = -1;
			} else {
				if (~rankB == 0)
					rankB = 1000;
				if (rankA == -1)
					rankA = 1000;
			}
			return -rankA + rankB;
		}
		return -(a.numericValue) + b.numericValue;
	}
	
	static final void sendMessage(String msg, boolean clear, boolean allocate) {
		notifyCallCount++;
		FilterMode.applyFilter(-1, (byte) -11, (-1),
				clear, (msg));
		if (allocate)
			allocateArrays(-75, false);
	}
}
