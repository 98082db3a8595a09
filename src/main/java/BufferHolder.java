/**
 * Keeps one static StreamBuffer, buffer, which starts as null.
 */
final class BufferHolder {
	static StreamBuffer buffer;
}
