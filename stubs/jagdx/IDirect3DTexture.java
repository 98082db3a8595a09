// Stand-in for jagdx.IDirect3DTexture: locking a level hands out a PixelBuffer over real bytes.
package jagdx;

public final class IDirect3DTexture extends IDirect3DBaseTexture {
	private final int width;
	private final int height;
	private int lockedLevel = -1;

	IDirect3DTexture(int width, int height, int levels, int format) {
		super(format, levels);
		this.width = width;
		this.height = height;
	}

	public int LockRect(int level, int x, int y, int width, int height, int flags, PixelBuffer buffer) {
		// The level is not checked against the texture's level count here, though Direct3D fails a
		// lock on a level that does not exist.
		if (released || lockedLevel >= 0 || x < 0 || y < 0 || x + width > Math.max(1, this.width >> level)
				|| y + height > Math.max(1, this.height >> level))
			return -2005530516;
		buffer.lock(width, height, 1, bytesPerTexel(format));
		lockedLevel = level;
		return 0;
	}

	public int UnlockRect(int level) {
		if (lockedLevel != level)
			return -2005530516;
		lockedLevel = -1;
		return 0;
	}
}
