// Stand-in for jaclib's memory stream: writes bytes, shorts and floats into a Buffer's real bytes at a moving position.
package jaclib.memory;

import java.nio.ByteOrder;

public final class Stream {
	private final Buffer buffer;
	private final int start;
	private final int end;
	private int position;

	public Stream(Buffer buffer) {
		this(buffer, 0, buffer.d);
	}

	public Stream(Buffer buffer, int offset, int length) {
		this.buffer = buffer;
		this.start = offset;
		this.end = offset + length;
		this.position = offset;
	}

	/** True when the native byte order is little-endian (the order f(int) and b(float) write). */
	public static boolean a() {
		return ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
	}

	/** Writes one byte. */
	public void c(int value) {
		if (position >= end)
			throw new IndexOutOfBoundsException();
		buffer.bytes[position++] = (byte) value;
	}

	/** Writes a 16-bit value, big-endian. */
	public void b(int value) {
		c(value >> 8);
		c(value);
	}

	/** Writes a 16-bit value, little-endian. */
	public void f(int value) {
		c(value);
		c(value >> 8);
	}

	/** Writes a float, big-endian. */
	public void a(float value) {
		int bits = Float.floatToRawIntBits(value);
		c(bits >> 24);
		c(bits >> 16);
		c(bits >> 8);
		c(bits);
	}

	/** Writes a float, little-endian. */
	public void b(float value) {
		int bits = Float.floatToRawIntBits(value);
		c(bits);
		c(bits >> 8);
		c(bits >> 16);
		c(bits >> 24);
	}

	/** Moves the write position to the given offset from the start. */
	public void e(int offset) {
		position = start + offset;
	}

	/** Ends writing; the bytes already stand in the buffer. Returns the count written. */
	public int c() {
		return position - start;
	}
}
