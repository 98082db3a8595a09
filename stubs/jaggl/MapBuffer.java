// Stand-in for jaggl's mapped GL buffer: a map hands out real bytes sized to the mapped range; unmapping ends the session.
package jaggl;

import jaclib.memory.Buffer;

public final class MapBuffer extends Buffer {
	private boolean mapped;

	public MapBuffer() {
		super(0);
	}

	/** True while a buffer is mapped. */
	public boolean a() {
		return mapped;
	}

	/** Maps size bytes of the buffer bound to target for the given access; false if already mapped. */
	public boolean a(int target, int size, int access) {
		if (mapped)
			return false;
		// OpenGL maps the buffer's own store; these bytes never reach any GL buffer.
		resize(size);
		mapped = true;
		return true;
	}

	/** Unmaps; false when nothing was mapped. */
	public boolean b() {
		if (!mapped)
			return false;
		mapped = false;
		return true;
	}
}
