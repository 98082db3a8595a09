// Stand-in for jagdx.IDirect3DBaseTexture: a device texture handle.
package jagdx;

public abstract class IDirect3DBaseTexture {
	final int format;
	final int levels;
	boolean released;

	IDirect3DBaseTexture(int format, int levels) {
		this.format = format;
		this.levels = levels;
	}

	/** Releases the texture. */
	public int a(byte b) {
		released = true;
		return 0;
	}

	static int bytesPerTexel(int format) {
		// A8, L8 one byte; A8L8 two; the float formats 16; the rest four
		switch (format) {
		case 28:
		case 50:
			return 1;
		case 51:
			return 2;
		case 113:
		case 116:
			return format == 113 ? 8 : 16;
		default:
			return 4;
		}
	}
}
