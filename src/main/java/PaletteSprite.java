/** Software sprite of palette indices; index 0 (or palette colour 0) is transparent. */
final class PaletteSprite extends SpriteImage {
	final byte[] indices;
	final int[] palette;

	PaletteSprite(SoftwareDisplayTarget toolkit, byte[] indices, int[] palette, int width, int height) {
		super(toolkit, width, height);
		this.indices = indices;
		this.palette = palette;
	}

	@Override
	final int texel(int index) {
		// Index 0, and any entry whose RGB is black, reads as fully transparent 0; other entries
		// get full alpha.
		int i = indices[index] & 0xff;
		if (i == 0) return 0;
		int p = palette[i] & 0xffffff;
		return p == 0 ? 0 : 0xff000000 | p;
	}

	@Override
	final void setTexel(int index, int argb) {
		// Picks the nearest palette entry by squared RGB distance, ignoring alpha. The search
		// starts at 1, so transparent index 0 is never written, and a tie keeps the lower index.
		int rgb = argb & 0xffffff, best = 1, bestDist = Integer.MAX_VALUE;
		for (int i = 1; i < palette.length; i++) {
			int p = palette[i];
			int dr = (p >> 16 & 0xff) - (rgb >> 16 & 0xff), dg = (p >> 8 & 0xff) - (rgb >> 8 & 0xff), db = (p & 0xff) - (rgb & 0xff);
			int d = dr * dr + dg * dg + db * db;
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		indices[index] = (byte) best;
	}
}
