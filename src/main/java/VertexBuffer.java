import jaclib.memory.Buffer;
import jaclib.memory.Source;

/**
 * A device vertex buffer of either hardware toolkit: filled by uploadSource (stride, byte
 * count) or through map/flush.
 */
interface VertexBuffer {
	int getSize(byte check);

	Buffer map(boolean discard, byte check);

	boolean flush(boolean check);

	void deleteBuffer(byte check);

	boolean uploadSource(Source source, int stride, int size, int hint);

	boolean release(int check, int size, int guard);
}
