// Stand-in for jagdx.PixelBuffer: the memory of a locked surface, texture level or volume (real bytes, 4 bytes a texel row pitch).
package jagdx;

import jaclib.memory.Buffer;
import jaclib.peer.vo;

public final class PixelBuffer extends Buffer {
	private int rowPitch;
	private int slicePitch;

	public PixelBuffer(vo context) {
		super(0);
		context.add(this);
	}

	void lock(int width, int height, int depth, int bytesPerTexel) {
		// Direct3D may pad rows beyond width times texel bytes, but this stub never does.
		rowPitch = width * bytesPerTexel;
		slicePitch = rowPitch * height;
		resize(slicePitch * depth);
	}

	public int getRowPitch() {
		return rowPitch;
	}

	public int getSlicePitch() {
		return slicePitch;
	}

	/** Writes count ints from src (from srcOffset) at byte offset dst. */
	public void a(int[] src, int srcOffset, int dst, int count) {
		for (int i = 0; i < count; i++) {
			int v = src[srcOffset + i];
			int p = dst + i * 4;
			bytes[p] = (byte) v;
			bytes[p + 1] = (byte) (v >> 8);
			bytes[p + 2] = (byte) (v >> 16);
			bytes[p + 3] = (byte) (v >> 24);
		}
	}

	/** Writes count bytes from src (from srcOffset) at byte offset dst. */
	public void a(byte[] src, int srcOffset, int dst, int count) {
		System.arraycopy(src, srcOffset, bytes, dst, count);
	}

	/** Reads count ints from byte offset src into dst (from dstOffset). */
	public void b(int[] dst, int dstOffset, int src, int count) {
		for (int i = 0; i < count; i++) {
			int p = src + i * 4;
			dst[dstOffset + i] = bytes[p] & 0xff | (bytes[p + 1] & 0xff) << 8 | (bytes[p + 2] & 0xff) << 16 | bytes[p + 3] << 24;
		}
	}
}
