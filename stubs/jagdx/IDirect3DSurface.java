// Stand-in for jagdx.IDirect3DSurface: a render target or depth surface.
package jagdx;

public final class IDirect3DSurface {
	final int width;
	final int height;
	private boolean locked;
	private boolean released;

	IDirect3DSurface(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int LockRect(int x, int y, int width, int height, int flags, PixelBuffer buffer) {
		if (released || locked)
			return -2005530516;
		buffer.lock(width, height, 1, 4);
		locked = true;
		return 0;
	}

	public int UnlockRect() {
		if (!locked)
			return -2005530516;
		locked = false;
		return 0;
	}

	/** Releases the surface. */
	public int a(byte b) {
		released = true;
		return 0;
	}

	/** Presents this back buffer to its window (the swap chain's Present). */
	public int Present(int flags) {
		return released ? -2005530520 : 0;
	}
}
