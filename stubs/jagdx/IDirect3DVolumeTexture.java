// Stand-in for jagdx.IDirect3DVolumeTexture: locking a box hands out a PixelBuffer over real bytes.
package jagdx;

public final class IDirect3DVolumeTexture extends IDirect3DBaseTexture {
	private final int width;
	private final int height;
	private final int depth;
	private boolean locked;

	IDirect3DVolumeTexture(int width, int height, int depth, int levels, int format) {
		super(format, levels);
		this.width = width;
		this.height = height;
		this.depth = depth;
	}

	public int LockBox(int level, int x, int y, int z, int width, int height, int depth, int flags, PixelBuffer buffer) {
		// The box is checked against level 0's size whatever level is asked, unlike Direct3D,
		// where each lower level is half the size.
		if (released || locked || x + width > this.width || y + height > this.height || z + depth > this.depth)
			return -2005530516;
		buffer.lock(width, height, depth, bytesPerTexel(format));
		locked = true;
		return 0;
	}

	public int UnlockBox(int level) {
		if (!locked)
			return -2005530516;
		locked = false;
		return 0;
	}
}
