// Stand-in for what jagdx's vertex and index buffers (IDirect3DVertexBuffer, IDirect3DIndexBuffer) share: locking hands out the GeometryBuffer sized to the range.
package jagdx;

abstract class LockableBuffer {
	final int size;
	private boolean locked;
	private boolean released;

	LockableBuffer(int size) {
		this.size = size;
	}

	public int Lock(int offset, int size, int flags, GeometryBuffer buffer) {
		if (released || locked || offset + size > this.size)
			return -2005530516;
		// Direct3D locks the whole buffer for size 0, but here size 0 is passed on as it is.
		buffer.lock(size);
		locked = true;
		return 0;
	}

	public int Unlock() {
		if (!locked)
			return -2005530516;
		locked = false;
		return 0;
	}

	/** Releases the buffer. */
	public int a(byte b) {
		released = true;
		return 0;
	}
}
