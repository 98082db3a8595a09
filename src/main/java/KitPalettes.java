final class KitPalettes {
	/** Second palette of each body part (paired with DiskStore.secondaryOriginalColours); empty until set. */
	static short[][] secondaryPalettes = new short[5][0];
}
