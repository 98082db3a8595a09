import jaclib.memory.Buffer;
import jaclib.memory.Source;

import jagdx.IDirect3DVertexBuffer;
import jagdx.te;

/**
 * A Direct3D vertex buffer. Its storage only grows; uploads lock it and copy the source's bytes.
 */
final class D3dVertexBuffer implements VertexBuffer {
	private final DirectXToolkit context;
	private final boolean dynamic;
	IDirect3DVertexBuffer vertexBuffer;
	/**
	 * capacity is the bytes allocated; size, never more than capacity, is the bytes in use.
	 */
	private int capacity;
	private int size;
	private int stride;
	private boolean locked;

	D3dVertexBuffer(DirectXToolkit context, boolean dynamic) {
		this.context = context;
		this.dynamic = dynamic;
	}

	/** Bytes per vertex, as the last upload gave it. */
	final int getStride(int check) {
		return stride;
	}

	@Override
	public final int getSize(byte check) {
		return size;
	}

	/** Sets the size in bytes, growing the storage when needed. */
	@Override
	public final boolean release(int check, int newSize, int guard) {
		if (capacity < newSize) {
			// 8 D3DUSAGE_WRITEONLY, 0x200 D3DUSAGE_DYNAMIC; pool 0 default for dynamic, 1 managed
			vertexBuffer = context.device.a(newSize, dynamic ? 0x208 : 8, 0, dynamic ? 0 : 1, vertexBuffer);
			capacity = newSize;
		}
		size = newSize;
		return guard == -26802;
	}

	@Override
	public final Buffer map(boolean discard, byte check) {
		// Gives null when there is no buffer, when it is already locked, or when Lock fails; 8192
		// is D3DLOCK_DISCARD, asked only of dynamic buffers.
		if (vertexBuffer == null || locked
				|| !te.a(2005530599, vertexBuffer.Lock(0, size, discard && dynamic ? 8192 : 0, context.geometryBuffer)))
			return null;
		locked = true;
		return context.geometryBuffer;
	}

	@Override
	public final boolean flush(boolean check) {
		// Unlocks only after a successful map; a second flush returns false.
		if (!locked)
			return false;
		locked = false;
		return te.a(2005530599, vertexBuffer.Unlock());
	}

	@Override
	public final boolean uploadSource(Source source, int stride, int size, int hint) {
		this.stride = stride;
		// Sets the size and grows the storage first, so the lock below covers all size bytes.
		release(0, size, -26802);
		Buffer target = map(true, (byte) 0);
		if (target == null)
			return false;
		if (source instanceof Buffer)
			System.arraycopy(((Buffer) source).getBytes(), 0, target.getBytes(), 0, size);
		return flush(true);
	}

	@Override
	public final void deleteBuffer(byte check) {
		if (vertexBuffer != null) {
			vertexBuffer.a((byte) -81);
			vertexBuffer = null;
		}
		// With capacity 0, the next release allocates afresh.
		capacity = 0;
		size = 0;
	}
}
