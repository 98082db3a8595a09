// Stand-in for jagdx.VertexElementCollection: collects vertex declaration elements.
package jagdx;

import jaclib.peer.vo;
import java.util.ArrayList;
import java.util.List;

public final class VertexElementCollection {
	/** Each element: stream, type, method, usage, usage index, offset. */
	public final List<int[]> elements = new ArrayList<>();
	private boolean finished;

	public VertexElementCollection(vo context) {
		context.add(this);
	}

	public void addElement(int stream, int type, int method, int usage, int usageIndex, int offset) {
		if (finished)
			throw new IllegalStateException();
		elements.add(new int[] { stream, type, method, usage, usageIndex, offset });
	}

	/** Ends the list (the D3DDECL_END element). */
	public void finish() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}
}
