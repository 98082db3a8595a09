import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** A file on disk opened for random access that may not grow beyond maxLength bytes. */
final class DiskStore {
	/** The original colours of the second recolourable body parts (data not in the client yet). */
	static short[] secondaryOriginalColours = new short[5];
	private final File file;
	private final RandomAccessFile raf;
	private final long maxLength;
	private long position;

	DiskStore(File file, String mode, long maxLength) throws IOException {
		// -1 means no limit.
		if (maxLength == -1L) {
			maxLength = Long.MAX_VALUE;
		}
		// A file already longer than the limit is deleted before it is opened.
		if (file.length() > maxLength) {
			file.delete();
		}
		this.file = file;
		this.raf = new RandomAccessFile(file, mode);
		this.maxLength = maxLength;
		this.position = 0L;
	}

	final File getFile(byte check) {
		return file;
	}

	final long length(int check) throws IOException {
		return raf.length();
	}

	final void seek(long position, int check) throws IOException {
		raf.seek(position);
		this.position = position;
	}

	/** Writes len bytes of src from offset; throws when the file would pass maxLength. */
	final void write(byte[] src, int offset, int check, int len) throws IOException {
		// The limit is checked against the tracked position before writing, so no write goes past
		// maxLength.
		if (position + len > maxLength) {
			throw new EOFException();
		}
		raf.write(src, offset, len);
		position += len;
	}

	final int read(byte[] dest, byte check, int offset, int len) throws IOException {
		// At end of file read returns -1 and the position stays unchanged.
		int count = raf.read(dest, offset, len);
		if (count > 0) {
			position += count;
		}
		return count;
	}

	final void sync(byte check) throws IOException {
		// Forces the bytes written so far onto the device.
		raf.getFD().sync();
	}

	final void close(byte check) throws IOException {
		raf.close();
	}
}
