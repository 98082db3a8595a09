// Stand-in for the cache files the game server holds and serves.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * A cache folder in the client's own disk format: main_file_cache.dat2 of 520-byte blocks (8-byte
 * header: file id short, sequence short, next block tribyte, index byte; 512 data bytes) and one
 * main_file_cache.idxN per index of 6-byte entries (length tribyte, first block tribyte). idx255
 * holds the reference table of index N as file N; a group carries its 2-byte version after the
 * container. Also builds the signed checksum table (archive 255, group 255).
 */
final class DiskCache {
	final File folder;
	private final RandomAccessFile dataFile;
	private final RandomAccessFile[] indexFiles = new RandomAccessFile[256];

	DiskCache(File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		dataFile = new RandomAccessFile(new File(folder, "main_file_cache.dat2"), "rw");
	}

	boolean exists() {
		return new File(folder, "main_file_cache.idx255").length() > 0;
	}

	private RandomAccessFile indexFile(int index, boolean create) throws IOException {
		if (indexFiles[index] == null) {
			File file = new File(folder, "main_file_cache.idx" + index);
			if (!create && !file.isFile())
				return null;
			indexFiles[index] = new RandomAccessFile(file, "rw");
		}
		return indexFiles[index];
	}

	/** The stored file id of index, or null if there is none. */
	synchronized byte[] read(int index, int id) throws IOException {
		RandomAccessFile indexFile = indexFile(index, false);
		if (indexFile == null || indexFile.length() < id * 6L + 6)
			return null;
		byte[] entry = new byte[6];
		indexFile.seek(id * 6L);
		indexFile.readFully(entry);
		int length = (entry[0] & 0xff) << 16 | (entry[1] & 0xff) << 8 | entry[2] & 0xff;
		int block = (entry[3] & 0xff) << 16 | (entry[4] & 0xff) << 8 | entry[5] & 0xff;
		if (block == 0)
			return null;
		byte[] data = new byte[length];
		byte[] header = new byte[8];
		for (int offset = 0, part = 0; offset < length; part++) {
			if (block == 0 || block * 520L + 8 > dataFile.length())
				return null;
			dataFile.seek(block * 520L);
			dataFile.readFully(header);
			int chunk = Math.min(512, length - offset);
			if (((header[0] & 0xff) << 8 | header[1] & 0xff) != (id & 0xffff) || ((header[2] & 0xff) << 8 | header[3] & 0xff) != part || (header[7] & 0xff) != index)
				return null;
			dataFile.readFully(data, offset, chunk);
			offset += chunk;
			block = (header[4] & 0xff) << 16 | (header[5] & 0xff) << 8 | header[6] & 0xff;
		}
		return data;
	}

	/** Stores data as file id of index in new blocks at the end of the data file. */
	synchronized void write(int index, int id, byte[] data) throws IOException {
		long end = Math.max(dataFile.length(), 520L);
		int block = (int) ((end + 519) / 520);
		RandomAccessFile indexFile = indexFile(index, true);
		indexFile.seek(id * 6L);
		indexFile.write(new byte[] {(byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length, (byte) (block >> 16), (byte) (block >> 8), (byte) block});
		for (int offset = 0, part = 0; offset < data.length || part == 0; part++, block++) {
			int chunk = Math.min(512, data.length - offset);
			int next = offset + chunk < data.length ? block + 1 : 0;
			dataFile.seek(block * 520L);
			dataFile.write(new byte[] {(byte) (id >> 8), (byte) id, (byte) (part >> 8), (byte) part, (byte) (next >> 16), (byte) (next >> 8), (byte) next, (byte) index});
			dataFile.write(data, offset, chunk);
			offset += chunk;
		}
	}

	/** The highest index with a reference table, plus one. */
	int indexCount() throws IOException {
		RandomAccessFile tables = indexFile(255, false);
		return tables == null ? 0 : (int) (tables.length() / 6);
	}

	/**
	 * The checksum table the client's ArchiveIndex reads: index count (byte), per index the CRC
	 * of its packed reference table and the table's version (int each), then the signature: the
	 * SHA-256 of that body raised to the private exponent.
	 */
	byte[] checksumTable(BigInteger privateExponent, BigInteger modulus) throws Exception {
		int count = indexCount();
		Buf body = new Buf(1 + count * 8 + 130).writeByte(count);
		for (int index = 0; index < count; index++) {
			byte[] table = read(255, index);
			if (table == null) {
				body.writeInt(0).writeInt(0);
				continue;
			}
			int length = Buf.containerLength(table);
			byte[] unpacked = table[0] == 0 ? java.util.Arrays.copyOfRange(table, 5, length) : null;
			int version = unpacked != null && unpacked.length >= 5 && unpacked[0] >= 6 ? Buf.readInt(unpacked, 1) : 0;
			body.writeInt(Buf.crc(table, length)).writeInt(version);
		}
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		sha.update(body.data, 0, body.position);
		byte[] signature = new BigInteger(1, sha.digest()).modPow(privateExponent, modulus).toByteArray();
		return body.writeBytes(signature, 0, signature.length).toArray();
	}
}
