/**
 * Position (12 fractional bits), colour (ARGB high bytes), size and plane of a particle as the
 * simulation keeps them; publish copies them into the ModelParticle fields the toolkits draw.
 */
abstract class ParticleBase extends ModelParticle {
	int x;
	int y;
	int z;
	int color;
	int size;
	int variant;
	int plane;
	boolean marked;

	/**
	 * The values are copied as they are, still in 12-bit fixed point. variant, plane and marked
	 * are not published.
	 */
	final void publish() {
		pixelX = x;
		sizeIndex = y;
		pixelY = z;
		pixelWidth = color;
		pixelHeight = size;
	}
}
