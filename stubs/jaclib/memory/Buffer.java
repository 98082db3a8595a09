// Stand-in for jaclib's native memory buffer: the bytes are held in a Java array; the address is a handle that names the buffer, not a pointer.
package jaclib.memory;

import java.util.concurrent.atomic.AtomicLong;

public class Buffer implements Source {
	private static final AtomicLong nextAddress = new AtomicLong(0x10000L);
	/** Size in bytes. */
	public int d;
	protected byte[] bytes;
	private final long address;

	public Buffer(int size) {
		this.d = size;
		this.bytes = new byte[size];
		this.address = nextAddress.getAndAdd(Math.max(16, size + 15 & ~15));
	}

	public long getAddress() {
		return address;
	}

	/** Resizes the block, keeping the bytes that fit. */
	protected void resize(int size) {
		if (size != bytes.length)
			bytes = java.util.Arrays.copyOf(bytes, size);
		d = size;
	}

	public final byte[] getBytes() {
		return bytes;
	}
}
