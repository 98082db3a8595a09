import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File helpers.
 */
final class FileUtil {
	private FileUtil() {
	}

	/** Reads length bytes from the start of file into buffer at offset. */
	static final void readFileInto(byte[] buffer, int offset, int length, File file) throws IOException {
		try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
			// Throws EOFException if the file holds fewer than length bytes; the file is closed
			// either way.
			input.readFully(buffer, offset, length);
		}
	}
}
