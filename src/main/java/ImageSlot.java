/** Which image an index of an ImageCache uses; kept in the cache's recently-used list. */
final class ImageSlot extends LinkedNode {
	final int slotIndex;
	final int imageIndex;

	ImageSlot(int slotIndex, int imageIndex) {
		this.slotIndex = slotIndex;
		this.imageIndex = imageIndex;
	}
}
