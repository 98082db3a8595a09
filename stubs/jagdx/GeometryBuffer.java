// Stand-in for jagdx.GeometryBuffer: the memory a locked vertex or index buffer hands out (real bytes).
package jagdx;

import jaclib.memory.Buffer;
import jaclib.peer.vo;

public final class GeometryBuffer extends Buffer {
	public GeometryBuffer(vo context) {
		super(0);
		context.add(this);
	}

	void lock(int size) {
		resize(size);
	}
}
