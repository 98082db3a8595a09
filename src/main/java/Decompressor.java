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
			InputStream stream = new BZip2CompressorInputStream(new SequenceInputStream(
					new ByteArrayInputStream(new byte[] { 'B', 'Z', 'h', '1' }), new ByteArrayInputStream(in, offset, inLength)));
			int read = 0;
			while (read < outLength) {
				int n = stream.read(out, read, outLength - read);
				if (n < 0)
					break;
				read += n;
			}
			stream.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Unpacks the gzip stream at the buffer's position into out (callers share one instance under its lock). */
	void decompress(byte guard, StreamBuffer buffer, byte[] out) {
		try {
			InputStream stream = new GZIPInputStream(new ByteArrayInputStream(buffer.buffer, buffer.position, buffer.buffer.length - buffer.position));
			int read = 0;
			while (read < out.length) {
				int n = stream.read(out, read, out.length - read);
				if (n < 0)
					break;
				read += n;
			}
			stream.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
