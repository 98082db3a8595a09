/** Span mask: on row y, columns offsets[y] .. offsets[y] + lengths[y] - 1 are inside. */
final class SoftwareSpanMask extends CacheBase {
	final int width;
	final int height;
	final int[] offsets;
	final int[] lengths;

	/**
	 * The two arrays are stored as passed, not copied, so later changes to them show in the mask.
	 */
	SoftwareSpanMask(int width, int height, int[] offsets, int[] lengths) {
		this.width = width;
		this.height = height;
		this.offsets = offsets;
		this.lengths = lengths;
	}
}
