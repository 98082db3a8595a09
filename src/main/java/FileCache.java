/*
 * Stores numbered files in a block-chained cache made of an index file and a data file. Each
 * six-byte index entry gives a file's length and first block. Each 520-byte data block holds an
 * 8-byte header (file number, position in the chain, next block, cache id) followed by up to 512
 * data bytes. readFile follows a chain and checks every header. writeFile writes a chain through
 * writeBlocks, reusing an existing chain first and appending at the end of the data file if that
 * fails. Every access locks on dataFile and stages bytes in the static OpcodeTable51.sharedBuffer.
 */
import java.io.EOFException;
import java.io.IOException;

final class FileCache {
	private int maxIndex = 65000;
	private CachedFileBuffer dataFile;
	private CachedFileBuffer indexFile = null;
	static int getCallCount;
	static int[] intArray = new int[14];
	static int toStringCallCount;
	private int cacheId;
	static int readCallCount;
	static int writeCallCount;
	static int checkCallCount;
	static int stringCallCount;
	
	static final String toDecimalString(int guard, boolean useFormatter, int value) {
		stringCallCount++;
		if (guard != 1829835024)
			isSupportedMode(-91, -78);
		if (useFormatter && value >= 0)
			return AffineTransform.formatRadix((byte) -120, 10, value, useFormatter);
		return Integer.toString(value);
	}

	static final boolean isSupportedMode(int mode, int threshold) {
		if (threshold >= -44)
			clearStatics(-126);
		checkCallCount++;
		if (mode == 0 || mode == 2 || mode == 4)
			return true;
		return false;
	}

	// Index entries are 6 bytes (length, first block); data blocks are 520 bytes with an 8-byte header.
	final byte[] readFile(byte variant, int fileId) {
		readCallCount++;
		synchronized (dataFile) {
			try {
				// The entry for fileId spans bytes fileId*6 to fileId*6+5. For example, fileId 10
				// needs an index of at least 66 bytes.
				if (indexFile.getLength(variant ^ 0x71) < 6 + fileId * 6)
					return null;
				indexFile.seek((byte) -123, fileId * 6);
				indexFile.readBytes(6, OpcodeTable51.sharedBuffer, 109, 0);
				// Bytes 0 to 2 hold the big-endian 24-bit length, and bytes 3 to 5 hold the first
				// block number, which blockCount carries through the loop.
				int length = ((0xff0000 & OpcodeTable51.sharedBuffer[0] << 16) + ((OpcodeTable51.sharedBuffer[1]
						& 0xff) << 8)) + (0xff & OpcodeTable51.sharedBuffer[2]);
				int blockCount = ((OpcodeTable51.sharedBuffer[5] & 0xff)
						+ (0xff0000 & OpcodeTable51.sharedBuffer[3] << 16))
						+ (0xff00 & OpcodeTable51.sharedBuffer[4] << 8);
				// maxIndex bounds the file length here. A length of 0 skips the loop and yields an
				// empty array.
				if (length < 0 || maxIndex < length)
					return null;
				// Block 0 is never a valid start, and the block must lie within the data file's
				// whole 520-byte blocks.
				if (blockCount <= 0 || blockCount > dataFile.getLength(100) / 520L)
					return null;
				if (variant != 21)
					indexFile = null;
				byte[] data = new byte[length];
				int offset = 0;
				int expectedBlock = 0;
				while (offset < length) {
					if (blockCount == 0)
						return null;
					// A block starts at blockNumber * 520. A 1200-byte file reads chunks of 512,
					// 512 and 176 bytes from three chained blocks.
					dataFile.seek((byte) -100, blockCount * 520);
					int chunk = length + -offset;
					if (chunk > 512)
						chunk = 512;
					dataFile.readBytes(chunk + 8, OpcodeTable51.sharedBuffer, variant + 93, 0);
					// Header bytes 0 and 1 hold the file number (in blockId), bytes 2 and 3 the
					// block's position in the chain (in storedFileId), bytes 4 to 6 the next
					// block, and byte 7 the cache id.
					int blockId = ((0xff & OpcodeTable51.sharedBuffer[0]) << 8)
							+ (0xff & OpcodeTable51.sharedBuffer[1]);
					int storedFileId = ((OpcodeTable51.sharedBuffer[2]) << 8 & 0xff00)
							+ (0xff & OpcodeTable51.sharedBuffer[3]);
					int nextBlock = (((0xff & OpcodeTable51.sharedBuffer[5]) << 8)
							+ (0xff & OpcodeTable51.sharedBuffer[6])) + (OpcodeTable51.sharedBuffer[4] << 16 & 0xff0000);
					int cacheIdCheck = 0xff & OpcodeTable51.sharedBuffer[7];
					// Any mismatch means the chain belongs to another file or cache or is out of
					// order, so nothing partial is returned.
					if (fileId != blockId || storedFileId != expectedBlock || cacheId != cacheIdCheck)
						return null;
					if (nextBlock < 0 || nextBlock > dataFile.getLength(100) / 520L)
						return null;
					blockCount = nextBlock;
					for (int k = 0; k < chunk; k++)
						data[offset++] = OpcodeTable51.sharedBuffer[k + 8];
					expectedBlock++;
				}
				return data;
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * Writes data as a chain of blocks and records its index entry. fileId is used as the byte
	 * length, and fileIndex as both the entry position and the file number in every block header.
	 * With isUpdate, it starts from the entry's existing first block and overwrites along the old
	 * chain while the headers match; otherwise, or once that chain ends, it takes new blocks at
	 * the end of the data file. It returns false on a mismatch or I/O error.
	 */
	private final boolean writeBlocks(int fileId, byte[] data, boolean isUpdate, int checkValue, int fileIndex) {
		writeCallCount++;
		synchronized (dataFile) {
			try {
				int blockCount;
				if (!isUpdate) {
					// Rounds the data length up to whole blocks to find the first free one. Block
					// 0 is skipped because 0 marks the end of a chain.
					blockCount = (int) ((dataFile.getLength(100) + 519L) / 520L);
					if (blockCount == 0)
						blockCount = 1;
				} else {
					if (indexFile.getLength(100) < 6 + fileIndex * 6)
						return false;
					indexFile.seek((byte) -110, fileIndex * 6);
					indexFile.readBytes(6, OpcodeTable51.sharedBuffer, 126, 0);
					blockCount = (OpcodeTable51.sharedBuffer[3] << 16 & 0xff0000)
							- (-((OpcodeTable51.sharedBuffer[4] & 0xff) << 8) - (OpcodeTable51.sharedBuffer[5] & 0xff));
					if (blockCount <= 0 || blockCount > dataFile.getLength(100) / 520L)
						return false;
				}
				if (checkValue <= 79)
					return false;
				// Index entry layout: bytes 0 to 2 hold the length and bytes 3 to 5 the first
				// block, both big-endian.
				OpcodeTable51.sharedBuffer[3] = (byte) (blockCount >> 16);
				OpcodeTable51.sharedBuffer[4] = (byte) (blockCount >> 8);
				OpcodeTable51.sharedBuffer[0] = (byte) (fileId >> 16);
				OpcodeTable51.sharedBuffer[2] = (byte) fileId;
				OpcodeTable51.sharedBuffer[5] = (byte) blockCount;
				OpcodeTable51.sharedBuffer[1] = (byte) (fileId >> 8);
				indexFile.seek((byte) -128, 6 * fileIndex);
				indexFile.writeToCache(0, 6, OpcodeTable51.sharedBuffer, 127);
				int written = 0;
				int blockIndex = 0;
				while (fileId > written) {
					int nextBlock = 0;
					if (isUpdate) {
						dataFile.seek((byte) -112, 520 * blockCount);
						try {
							dataFile.readBytes(8, OpcodeTable51.sharedBuffer, 122, 0);
						} catch (EOFException e) {
							return true;
						}
						int storedFileId = ((0xff & OpcodeTable51.sharedBuffer[0]) << 8)
								- -(0xff & OpcodeTable51.sharedBuffer[1]);
						nextBlock = (((0xff & OpcodeTable51.sharedBuffer[4]) << 16)
								- -((0xff & OpcodeTable51.sharedBuffer[5]) << 8))
								+ (0xff & OpcodeTable51.sharedBuffer[6]);
						int storedBlockIndex = (0xff00 & OpcodeTable51.sharedBuffer[2] << 8)
								- -(OpcodeTable51.sharedBuffer[3] & 0xff);
						int storedCacheId = 0xff & OpcodeTable51.sharedBuffer[7];
						if (storedFileId != fileIndex || storedBlockIndex != blockIndex || cacheId != storedCacheId)
							return false;
						if (nextBlock < 0 || nextBlock > dataFile.getLength(100) / 520L)
							return false;
					}
					// A new block is taken from the end of the data file and bumped past the
					// current block, so a block never links to itself. For example, a 1040-byte
					// data file with current block 2 gives next block 3.
					if (nextBlock == 0) {
						isUpdate = false;
						nextBlock = (int) ((dataFile.getLength(100) + 519L) / 520L);
						if (nextBlock == 0)
							nextBlock++;
						if (blockCount == nextBlock)
							nextBlock++;
					}
					OpcodeTable51.sharedBuffer[3] = (byte) blockIndex;
					OpcodeTable51.sharedBuffer[1] = (byte) fileIndex;
					OpcodeTable51.sharedBuffer[2] = (byte) (blockIndex >> 8);
					OpcodeTable51.sharedBuffer[0] = (byte) (fileIndex >> 8);
					// The last chunk, 512 bytes or fewer, gets next block 0, which readFile treats
					// as the end of the chain.
					if (-written + fileId <= 512)
						nextBlock = 0;
					OpcodeTable51.sharedBuffer[6] = (byte) nextBlock;
					OpcodeTable51.sharedBuffer[4] = (byte) (nextBlock >> 16);
					OpcodeTable51.sharedBuffer[5] = (byte) (nextBlock >> 8);
					OpcodeTable51.sharedBuffer[7] = (byte) cacheId;
					dataFile.seek((byte) -108, blockCount * 520);
					dataFile.writeToCache(0, 8, OpcodeTable51.sharedBuffer, 126);
					int chunkLength = fileId - written;
					if (chunkLength > 512)
						chunkLength = 512;
					dataFile.writeToCache(written, chunkLength, data, 126);
					blockIndex++;
					written += chunkLength;
					blockCount = nextBlock;
				}
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	public static void clearStatics(int guard) {
		if (guard != 7)
			clearStatics(7);
		intArray = null;
		keyTable = null;
	}

	@Override
	public final String toString() {
		toStringCallCount++;
		// Shows only the cache id, for example "Cache:2".
		return "Cache:" + cacheId;
	}

	// Tries to overwrite the existing blocks first, then falls back to appending new ones.
	final boolean writeFile(boolean update, byte[] data, int fileId, int fileIndex) {
		getCallCount++;
		synchronized (dataFile) {
			// Here fileId is the byte length passed to writeBlocks, bounded by maxIndex like the
			// length check in readFile.
			if (fileId < 0 || fileId > maxIndex)
				throw new IllegalArgumentException();
			boolean written = writeBlocks(fileId, data, update, 92, fileIndex);
			// The retry writes a fresh chain at the end and repoints the index entry, which leaves
			// the old blocks unreferenced.
			if (!written)
				written = writeBlocks(fileId, data, false, 121, fileIndex);
			return written;
		}
	}

	FileCache(int cacheId, CachedFileBuffer dataFile, CachedFileBuffer indexFile, int maxIndex) {
		this.dataFile = null;
		this.indexFile = indexFile;
		this.maxIndex = maxIndex;
		this.dataFile = dataFile;
		this.cacheId = cacheId;
	}

	static KeyedCache keyTable = new KeyedCache(10);
	/** Built worn-equipment models by their CRC key (EquipmentModelSet.buildModel). */
	static KeyedCache modelCache = new KeyedCache(60);

}
