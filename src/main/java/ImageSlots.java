final class ImageSlots {
	/** Marks an index whose image is its own and never rotates. */
	static ImageSlot pinnedSlot = new ImageSlot(-1, -1);
}
