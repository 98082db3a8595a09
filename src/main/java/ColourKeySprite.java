/** Software sprite whose texels are opaque except colour 0, which is transparent. */
final class ColourKeySprite extends SpriteImage {
	ColourKeySprite(SoftwareDisplayTarget toolkit, int[] rgb, int width, int height) {
		super(toolkit, width, height);
		// The array is used directly as the texel store, holding RGB values.
		pixels = rgb;
	}

	ColourKeySprite(SoftwareDisplayTarget toolkit, int[] rgb, int offset, int stride, int width, int height) {
		this(toolkit, ArgbSprite.copy(rgb, offset, stride, width, height, false), width, height);
	}

	@Override
	final int texel(int index) {
		int p = pixels[index] & 0xffffff;
		// Alpha bits are ignored, so 0x12000000 reads as transparent 0 and any non-zero RGB reads
		// as opaque.
		return p == 0 ? 0 : 0xff000000 | p;
	}

	@Override
	final void setTexel(int index, int argb) {
		// Only the RGB is stored, so a colour whose RGB is 0 becomes transparent whatever its
		// alpha.
		pixels[index] = argb & 0xffffff;
	}
}
