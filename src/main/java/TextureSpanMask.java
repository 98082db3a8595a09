/**
 * Span mask of the hardware toolkits (createTexture): the spans as SoftwareSpanMask keeps them, plus
 * otherBuffer, the mask as an alpha texture (filled by the toolkit).
 */
final class TextureSpanMask extends CacheBase {
	final int width;
	final int height;
	final int[] offsets;
	final int[] lengths;
	/**
	 * Null until the toolkit fills it; the other fields are fixed at construction.
	 */
	PlanarTexture otherBuffer;

	TextureSpanMask(int width, int height, int[] offsets, int[] lengths) {
		this.width = width;
		this.height = height;
		this.offsets = offsets;
		this.lengths = lengths;
	}
}
