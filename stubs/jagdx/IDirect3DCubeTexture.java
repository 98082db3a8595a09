// Stand-in for jagdx.IDirect3DCubeTexture: locking a face hands out a PixelBuffer over real bytes.
package jagdx;

public final class IDirect3DCubeTexture extends IDirect3DBaseTexture {
	private final int size;
	private int lockedFace = -1;

	IDirect3DCubeTexture(int size, int levels, int format) {
		super(format, levels);
		this.size = size;
	}

	public int LockRect(int face, int level, int x, int y, int width, int height, int flags, PixelBuffer buffer) {
		if (released || lockedFace >= 0 || face < 0 || face > 5 || x + width > Math.max(1, size >> level)
				|| y + height > Math.max(1, size >> level))
			return -2005530516;
		// The row pitch here is always the rectangle's width times the texel size, while Direct3D
		// can report a wider pitch.
		buffer.lock(width, height, 1, bytesPerTexel(format));
		lockedFace = face;
		return 0;
	}

	public int UnlockRect(int face, int level) {
		if (lockedFace != face)
			return -2005530516;
		lockedFace = -1;
		return 0;
	}
}
