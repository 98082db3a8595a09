// Stand-in for jagdx.IDirect3DVertexBuffer: locking hands out the GeometryBuffer sized to the range.
package jagdx;

public final class IDirect3DVertexBuffer extends LockableBuffer {
	IDirect3DVertexBuffer(int size) {
		super(size);
	}
}
