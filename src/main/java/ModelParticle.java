/**
 * A particle as the toolkits draw it: position with 12 fractional bits (pixelX, sizeIndex,
 * pixelY are x, y, z), ARGB colour (pixelWidth), size (pixelHeight), texture id or -1
 * (sizeOffset), alpha and face priority.
 */
class ModelParticle extends DoublyLinkedNode {
	int pixelX;
	int sizeIndex;
	int pixelY;
	int pixelWidth;
	int pixelHeight;
	/**
	 * -1 means no texture, and every particle starts that way.
	 */
	int sizeOffset = -1;
	byte alpha;
	byte priority;
}
