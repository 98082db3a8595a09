import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.zip.GZIPInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/** Unpacks a bzip2 stream stored without its "BZh" header; an instance unpacks gzip streams. */
final class Decompressor {
	static void decompress(byte[] out, int outLength, byte[] in, int inLength, int offset) {
		try {
			// The stored data lacks the header, so "BZh1" is put in front; the 1 sets 100k blocks.
			unpack(new BZip2CompressorInputStream(new SequenceInputStream(
					new ByteArrayInputStream(new byte[] { 'B', 'Z', 'h', '1' }), new ByteArrayInputStream(in, offset, inLength))), out, outLength);
		} catch (IOException e) {
			// IO errors are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/** Unpacks the gzip stream at the buffer's position into out (callers share one instance under its lock). */
	void decompress(byte guard, StreamBuffer buffer, byte[] out) {
		try {
			// Reads from the position to the end of the backing array; the buffer's position is
			// not moved.
			unpack(new GZIPInputStream(new ByteArrayInputStream(buffer.buffer, buffer.position, buffer.buffer.length - buffer.position)), out, out.length);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads the stream into out until outLength bytes or its end, then closes it. */
	private static void unpack(InputStream stream, byte[] out, int outLength) throws IOException {
		int read = 0;
		// A short stream leaves the rest of out untouched; data past outLength is not read.
		while (read < outLength) {
			int n = stream.read(out, read, outLength - read);
			if (n < 0)
				break;
			read += n;
		}
		stream.close();
	}
}
