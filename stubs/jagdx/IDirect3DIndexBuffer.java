// Stand-in for jagdx.IDirect3DIndexBuffer: locking hands out the GeometryBuffer sized to the range.
package jagdx;

public final class IDirect3DIndexBuffer extends LockableBuffer {
	final int format;

	IDirect3DIndexBuffer(int size, int format) {
		super(size);
		this.format = format;
	}
}
