/*
 * Manages one device index buffer for a DirectXToolkit context. resize works out a byte size from
 * the element count and the format, and it asks the context's device for a new buffer only when
 * that size is larger than what is already allocated. map locks the allocated range into the
 * context's shared geometryBuffer and returns that buffer, and flush unlocks it. While the locked
 * flag is set, a second map returns null until a flush succeeds. deleteBuffer releases the device
 * buffer and sets both sizes to zero.
 */
import jaclib.memory.Buffer;

import jagdx.IDirect3DIndexBuffer;
import jagdx.te;

final class D3dIndexBuffer implements IndexBuffer {
	private int allocatedSize;

	private DirectXToolkit context;

	private BlendMode blendMode;

	private boolean locked = false;

	private boolean dynamic;

	IDirect3DIndexBuffer buffer;

	private int size;

	@Override
	public final BlendMode getFormat(byte i) {
		if (i > -33)
			map(false, (byte) -35);
		return blendMode;
	}

	@Override
	public final int getSize(byte i) {
		if (i != 54)
			getFormat((byte) -12);
		return size;
	}

	@Override
	public final void resize(int elements, int flags) {
		size = blendMode.flags * elements;
		if (flags != 30419)
			blendMode = null;
		// Allocation only grows: when the new size fits in the current capacity, the old buffer is
		// kept, so shrinking never reallocates.
		if (allocatedSize < size) {
			int usage = 8;
			int writeBufferFlag;
			if (dynamic) {
				usage |= 0x200;
				writeBufferFlag = 0;
			} else
				writeBufferFlag = 1;
			if (null != buffer)
				buffer.a((byte) -77);
			buffer = (context.device.a(size, usage,
							BlendMode.blendB2 == blendMode ? 101 : 102, writeBufferFlag,
							buffer));
			allocatedSize = size;
		}
	}

	@Override
	public final Buffer map(boolean readOnly, byte i) {
		if (null == buffer)
			return null;
		boolean readOnly1 = readOnly & dynamic;
		if (locked || !te.a(2005530599,buffer.Lock
                        (0,allocatedSize, !readOnly1 ? 0 : 8192, context.geometryBuffer))) {
			if (i != 67)
				locked = true;
			return null;
		}
		locked = true;
		return context.geometryBuffer;
	}

	@Override
	public final void deleteBuffer(byte i) {
		if (null != buffer) {
			buffer.a((byte) -81);
			buffer = null;
		}
		size = 0;
		if (i != 33)
			deleteBuffer((byte) 33);
		allocatedSize = 0;
	}

	@Override
	public final boolean flush(boolean saveToIBuffer) {
		if (!locked || !te.a(2005530599,buffer.Unlock())) {
			if (!saveToIBuffer)
				flush(true);
			return false;
		}
		locked = false;
		return true;
	}

	D3dIndexBuffer(DirectXToolkit context, BlendMode blendMode,
			boolean dynamic) {
		this.context = context;
		this.dynamic = dynamic;
		this.blendMode = blendMode;
	}
}
