final class KitColours {
	/** Model colour of each of the five recolourable body parts, replaced by the chosen palette colour. */
	static short[] originalColours = new short[5];
}
